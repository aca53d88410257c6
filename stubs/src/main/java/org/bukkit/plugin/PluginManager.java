// Stand-in of the Paper server API, not the real server: events and disabling.
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {

    /**
     * Each @EventHandler method takes one event, whose static getHandlerList gives the list it
     * joins.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Unlike Bukkit, a disabled plug-in may register.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (!method.isAnnotationPresent(EventHandler.class)) {
                continue;
            }
            if (method.getParameterCount() != 1) {
                throw new IllegalArgumentException(method + " does not take one event");
            }
            try {
                HandlerList handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                method.setAccessible(true);
                handlers.register(plugin, listener, method);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalArgumentException(method + " takes no event with a handler list", exception);
            }
        }
    }

    public void callEvent(Event event) {
        event.getHandlers().call(event);
    }

    /**
     * Runs onDisable and marks the plug-in disabled, once.
     */
    public void disablePlugin(JavaPlugin plugin) {
        // Bukkit also drops its listeners and services.
        plugin.setEnabled(false);
    }
}
