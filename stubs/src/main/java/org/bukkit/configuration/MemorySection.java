/* Stand-in for the Bukkit API: a configuration section kept in nested maps. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map;

    protected MemorySection(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && get(key) instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(child -> keys.add(key + "." + child));
            }
        });
        return keys;
    }

    private Object find(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            // A path is always split at dots; Bukkit lets the configuration options pick another
            // separator.
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Object value = find(path);
        return value instanceof Map ? new MemorySection((Map<String, Object>) value) : value;
    }

    @Override
    public boolean isSet(String path) {
        return find(path) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.compute(keys[i], (key, old) -> old instanceof Map ? old : new LinkedHashMap<>());
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    @Override
    public int getInt(String path) {
        return get(path) instanceof Number value ? value.intValue() : 0;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Every item becomes text, a null or a map too; Bukkit's getStringList keeps only strings
        // and primitive wrappers.
        if (get(path) instanceof List<?> values) {
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }
}
