// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** The loaded plug-ins and their event listeners (standin.StandInPluginManager). */
public interface PluginManager {

    /** The plug-in of that name, or null when it is not installed. */
    Plugin getPlugin(String name);

    void registerEvents(Listener listener, Plugin plugin);
}
