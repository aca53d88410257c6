// Stand-in of the Paper server API, not the real server: what a plugin.yml says of its plug-in.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final Map<?, ?> yaml;

    private PluginDescriptionFile(Map<?, ?> yaml) {
        this.yaml = yaml;
    }

    public static PluginDescriptionFile read(URL resource) throws IOException {
        try (InputStream input = resource.openStream()) {
            return new PluginDescriptionFile(new Yaml().load(input));
        }
    }

    public String getName() {
        return required("name");
    }

    public String getVersion() {
        return required("version");
    }

    /**
     * Null when plugin.yml has none.
     */
    public String getDescription() {
        return Objects.toString(yaml.get("description"), null);
    }

    public String getMain() {
        return required("main");
    }

    /**
     * The names under commands, empty when there is no such section.
     */
    public Set<?> getCommands() {
        return yaml.get("commands") instanceof Map<?, ?> commands ? commands.keySet() : Set.of();
    }

    private String required(String key) {
        return Objects.requireNonNull(yaml.get(key), key + " is missing from plugin.yml").toString();
    }
}
