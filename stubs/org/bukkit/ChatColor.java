// Stand-in for the Bukkit server API.
package org.bukkit;

public enum ChatColor {
    RED;

    @Override
    public String toString() { return "\u00a7c"; }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        // Bukkit also lowercases the code letter; this keeps its case.
        return text.replaceAll("\\Q" + altColorChar + "\\E([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }
}
