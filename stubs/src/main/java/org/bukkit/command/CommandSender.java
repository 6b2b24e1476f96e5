// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Who runs a command: a player or the console. */
public interface CommandSender extends Audience {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();
}
