// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {

    /** Stops the task: it does not run again. */
    void cancel();
}
