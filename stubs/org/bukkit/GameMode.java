// Stand-in for the Bukkit server API: only what the plugin calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL, SPECTATOR
}
