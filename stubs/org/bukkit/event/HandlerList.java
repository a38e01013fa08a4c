// Stand-in for the Bukkit server API: only what the plugin calls.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HandlerList {
    // Each registered listener with one of its @EventHandler methods, in the order registered.
    public static final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public static void unregisterAll(Listener listener) {
        handlers.removeIf(handler -> handler.getKey().equals(listener));
    }
}
