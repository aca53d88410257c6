// Stand-in of the Paper server API, not the real server: the base class of a plug-in, set up by
// the stand-in Server from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private PluginDescriptionFile meta;
    private Path dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /**
     * Called by the host once, before the plug-in is enabled.
     */
    public final void init(PluginDescriptionFile meta, Path dataFolder, ClassLoader loader) {
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.loader = loader;
        logger = Logger.getLogger(meta.getName());
        meta.getCommands().forEach(name -> commands.put(name.toString().toLowerCase(Locale.ROOT), new PluginCommand()));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Runs onEnable or onDisable when the state changes; the state changes first, so a plug-in
     * that disables itself in onEnable stays disabled.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    public final PluginDescriptionFile getPluginMeta() {
        return meta;
    }

    public final Logger getLogger() {
        return logger;
    }

    /**
     * Null for a command that plugin.yml does not declare; names ignore case.
     */
    public final PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Copies the bundled config.yml into the data folder only when none is there.
     */
    public final void saveDefaultConfig() {
        Path file = dataFolder.resolve("config.yml");
        if (Files.exists(file)) {
            return;
        }
        try (InputStream bundled = loader.getResourceAsStream("config.yml")) {
            if (bundled == null) {
                throw new IllegalArgumentException("config.yml is not bundled with " + meta.getName());
            }
            Files.createDirectories(dataFolder);
            Files.copy(bundled, file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public final void reloadConfig() {
        // Bukkit also sets the bundled config.yml as defaults; here a missing key stays missing.
        config = FileConfiguration.load(dataFolder.resolve("config.yml"));
    }

    /**
     * Read from the data folder on first use.
     */
    public final FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}
