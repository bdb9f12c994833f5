/* Stand-in for the Bukkit API. */
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
}
