/* Stand-in for the Bukkit API: the server's plug-ins. */
package org.bukkit.plugin;

public interface PluginManager {

    Plugin getPlugin(String name);
}
