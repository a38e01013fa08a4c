// Stand-in for the Bukkit server API: only what the plugin calls.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGHEST
}
