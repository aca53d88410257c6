// Stand-in of the Paper server API, not the real server: the handlers of one event type.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public final class HandlerList {

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void register(JavaPlugin plugin, Listener listener, Method method) {
        handlers.add(new Handler(plugin, listener, method));
    }

    /**
     * Calls every handler in the order of registration; a handler that throws is logged by its
     * plug-in and the others still run.
     */
    public void call(Event event) {
        // There are no priorities here; Bukkit runs handlers by EventPriority, not registration
        // order.
        for (Handler handler : handlers) {
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException exception) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + handler.method(), exception);
            }
        }
    }

    private record Handler(JavaPlugin plugin, Listener listener, Method method) {
    }
}
