// Stand-in of the Paper server API, not the real server: a YAML file read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class FileConfiguration {

    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) {
        this.root = root;
    }

    /**
     * A missing or empty file gives an empty configuration.
     */
    public static FileConfiguration load(Path file) {
        if (!Files.exists(file)) {
            return new FileConfiguration(Map.of());
        }
        // Bad files throw here; Bukkit's loader logs them and yields an empty configuration.
        try (Reader reader = Files.newBufferedReader(file)) {
            return new FileConfiguration(new Yaml().load(reader) instanceof Map<?, ?> map ? map : Map.of());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * A scalar as text; null when the path is missing or names a section.
     */
    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof Map ? null : value.toString();
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        return get(path) instanceof Boolean value ? value : defaultValue;
    }

    /**
     * Follows a dotted path through nested sections.
     */
    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) {
                return null;
            }
            value = section.get(key);
        }
        return value;
    }
}
