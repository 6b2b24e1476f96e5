// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/** An online player (standin.StandInPlayer). */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    /** Runs "cmd args" (no slash) as this player. */
    boolean performCommand(String command);
}
