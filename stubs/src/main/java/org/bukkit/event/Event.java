// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.event;

/** Something that happened on the server, passed to the @EventHandler methods that take its type. */
public abstract class Event {
}
