// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.event;

/** A class with @EventHandler methods. */
public interface Listener {
}
