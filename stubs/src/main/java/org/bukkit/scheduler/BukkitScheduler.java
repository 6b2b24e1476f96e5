// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks at 20 ticks a second (standin.StandInScheduler); a delay of 0 means the next tick. */
public interface BukkitScheduler {

    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Runs off the main thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    /** Runs off the main thread. */
    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
