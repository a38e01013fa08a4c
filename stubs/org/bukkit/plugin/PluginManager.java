// Stand-in for the Bukkit server API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.Map;

import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // getMethods finds only public handlers; Bukkit also registers the listener class's
        // non-public ones.
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class))
                HandlerList.handlers.add(Map.entry(listener, method));
    }

    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values())
            for (Map.Entry<Listener, Method> handler : HandlerList.handlers.toArray(Map.Entry[]::new))
                if (handler.getValue().getAnnotation(EventHandler.class).priority() == priority
                        && handler.getValue().getParameterTypes()[0].isInstance(event))
                    try {
                        handler.getValue().invoke(handler.getKey(), event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
    }
}
