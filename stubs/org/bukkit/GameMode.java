// Stand-in for the Bukkit server API.
package org.bukkit;

public enum GameMode {
    SURVIVAL, SPECTATOR
}
