// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit;

/** A world; the stand-in server has one, "world". */
public interface World {

    String getName();

    Location getSpawnLocation();
}
