// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.plugin;

/**
 * Which of several providers of a service wins (the highest).
 */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
