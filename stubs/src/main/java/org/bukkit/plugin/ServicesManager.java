// Stand-in of the Paper server API, not the real server: the services that plug-ins offer one
// another.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public final class ServicesManager {

    private final Map<Class<?>, List<Object>> providers = new HashMap<>();

    /**
     * Providers of one service are served in the order of registration, as all have one priority
     * here.
     */
    public <T> void register(Class<T> service, T provider, JavaPlugin plugin, ServicePriority priority) {
        // The owner is dropped; Bukkit keeps it to unregister all.
        providers.computeIfAbsent(service, ignored -> new ArrayList<>()).add(provider);
    }

    public void unregister(Class<?> service, Object provider) {
        List<Object> registered = providers.get(service);
        if (registered != null) {
            registered.remove(provider);
        }
    }

    /**
     * Null when no provider is registered.
     */
    public <T> T load(Class<T> service) {
        List<Object> registered = providers.getOrDefault(service, List.of());
        return registered.isEmpty() ? null : service.cast(registered.get(0));
    }
}
