// Stand-in for the Bukkit server API.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HandlerList {
    /**
     * One global list here, not one per event type.
     */
    public static final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public static void unregisterAll(Listener listener) {
        handlers.removeIf(handler -> handler.getKey().equals(listener));
    }
}
