/* Stand-in for the Bukkit API. */
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Object get(String path);

    boolean isSet(String path);

    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    int getInt(String path);

    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
