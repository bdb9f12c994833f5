/* Stand-in for the Bukkit API: a configuration read from and written to YAML with SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists() && new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> values) {
                config.map.putAll(withStringKeys(values));
            }
        } catch (IOException | YAMLException e) {
            Logger.getLogger("YamlConfiguration").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /** YAML reads a key such as 1 as a number; paths name every key as text. */
    private static Map<String, Object> withStringKeys(Map<?, ?> values) {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(String.valueOf(key), value instanceof Map<?, ?> section ? withStringKeys(section) : value));
        return map;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    @Override
    public Object get(String path) {
        Object value = super.get(path);
        // Defaults match only their exact path, so asking for a parent path never gives a section
        // made from them, unlike Bukkit, which keeps defaults as nested sections.
        return value == null ? defaults.get(path) : value;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        if (options.copyDefaults) {
            defaults.forEach((path, value) -> {
                if (!isSet(path)) {
                    set(path, value);
                }
            });
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
        return header + new Yaml(dumperOptions).dump(map);
    }
}
