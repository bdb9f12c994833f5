/* Stand-in for the Bukkit API: the server's scheduler, which counts in ticks (20 a second). */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
