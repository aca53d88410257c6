/*
 * Starts the lab core when the server enables it. It loads settings from the config file, builds
 * the core descriptor and registry, and registers the core health check. It then publishes the
 * registry as a Bukkit service, wires up the zenvavan command, and finally fires a ready event so
 * other plugins can register against the registry. The order matters: settings must be loaded
 * before the enable log line reads them, and the registry must exist before the command executor
 * captures it. On disable, the registry service is withdrawn again.
 */
package org.zenvavan.lab.core;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.zenvavan.lab.core.api.LabPluginDescriptor;
import org.zenvavan.lab.core.api.LabRegistry;
import org.zenvavan.lab.core.api.LabRegistryReadyEvent;
import org.zenvavan.lab.core.internal.CoreHealthCheck;
import org.zenvavan.lab.core.internal.ZenvavanCommand;
import org.zenvavan.lab.core.internal.LabRegistryImpl;
import org.zenvavan.lab.core.internal.LabSettings;

public final class ZenvavanCorePlugin extends JavaPlugin {
    private LabRegistryImpl registry;
    private LabSettings settings;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        reloadLabSettings();

        var meta = getPluginMeta();
        var descriptor = new LabPluginDescriptor(
                "zenvavan-core",
                meta.getName(),
                meta.getVersion(),
                meta.getDescription()
        );
        registry = new LabRegistryImpl(descriptor);
        // Passing this::settings instead of the current object lets the check see settings
        // replaced by a later reload.
        registry.registerHealthCheck(descriptor.id(), new CoreHealthCheck(registry, this::settings));

        Bukkit.getServicesManager().register(
                LabRegistry.class,
                registry,
                this,
                ServicePriority.Normal
        );

        // Without the command the plugin disables itself before the ready event, so listeners
        // never receive a registry from a half-started core.
        if (!registerCommand()) {
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        Bukkit.getPluginManager().callEvent(new LabRegistryReadyEvent(registry));
        getLogger().info(settings.displayName() + " core enabled.");
    }

    @Override
    public void onDisable() {
        // The registry stays null if onEnable stopped before creating it.
        if (registry != null) {
            Bukkit.getServicesManager().unregister(LabRegistry.class, registry);
        }
        getLogger().info("ZenvavanCore disabled.");
    }

    public LabSettings settings() {
        return settings;
    }

    public LabRegistry registry() {
        return registry;
    }

    public void reloadLabSettings() {
        reloadConfig();
        settings = LabSettings.from(getConfig());
    }

    private boolean registerCommand() {
        var command = getCommand("zenvavan");
        if (command == null) {
            getLogger().severe("Command 'zenvavan' is missing from plugin.yml.");
            return false;
        }

        var executor = new ZenvavanCommand(this, registry);
        command.setExecutor(executor);
        command.setTabCompleter(executor);
        return true;
    }
}
