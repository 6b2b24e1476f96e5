// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.plugin;

/** How a service provider ranks; the plug-in registers at Normal. */
public enum ServicePriority {
    Normal
}
