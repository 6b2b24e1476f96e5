// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** A player known to the server, online or not. */
public interface OfflinePlayer {

    /** Null for a UUID the server has never seen. */
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean hasPlayedBefore();

    /** The online player, or null. */
    Player getPlayer();
}
