/* Stand-in for the Bukkit API: a whole configuration. */
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
}
