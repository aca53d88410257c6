// Stand-in of the Paper server, not the real server: the host's part alone. It loads a plug-in
// from its plugin.yml, enables it, runs command lines and tab completion, and stops.
package org.bukkit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Server {

    private final Path folder;
    private final ServicesManager servicesManager = new ServicesManager();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /**
     * Becomes the server that Bukkit's static calls reach.
     */
    public Server(Path folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public String getName() {
        return "Paper API stand-in";
    }

    public String getVersion() {
        // This is a fixed value; the real server reports its build.
        return "1.0.0";
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Reads the plug-in description from the loader and creates its main class, whose data
     * folder is plugins/NAME/ under the server folder.
     */
    public JavaPlugin load(ClassLoader loader, String descriptionResource) throws IOException, ReflectiveOperationException {
        URL resource = loader.getResource(descriptionResource);
        if (resource == null) {
            throw new FileNotFoundException(descriptionResource);
        }
        PluginDescriptionFile meta = PluginDescriptionFile.read(resource);
        JavaPlugin plugin = loader.loadClass(meta.getMain()).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(meta, folder.resolve("plugins").resolve(meta.getName()), loader);
        plugins.add(plugin);
        return plugin;
    }

    public void enable(JavaPlugin plugin) {
        // Errors from onEnable reach the caller; Bukkit logs them.
        plugin.setEnabled(true);
    }

    /**
     * Runs a command line without its slash; an unknown command gets a one-line message.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = find(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0], NamedTextColor.RED));
            return;
        }
        // A false result is dropped; Bukkit sends the plugin.yml usage.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Completions for the last word of a line being typed, which is empty after a trailing space.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = find(words[0]);
        return command == null
                ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Disables the plug-ins in the reverse order of loading.
     */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
    }

    /**
     * Only an enabled plug-in's commands run.
     */
    private PluginCommand find(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null && plugin.isEnabled()) {
                return command;
            }
        }
        return null;
    }
}
