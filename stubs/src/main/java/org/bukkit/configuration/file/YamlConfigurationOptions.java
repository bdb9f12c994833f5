/* Stand-in for the Bukkit API: how a YamlConfiguration is saved. */
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    String header;
    boolean copyDefaults;

    /** Text written as comment lines at the top of the saved file. */
    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    /** Whether the defaults that are not set are saved along with the values. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
