// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Set by the host when it starts (null when it stops). */
    public static void setServer(final Server newServer) {
        // Unlike Bukkit, which throws UnsupportedOperationException when a server is already set,
        // this stub simply overwrites the field, so a host can replace the server or clear it with
        // null.
        server = newServer;
    }

    public static String getName() {
        return server.getName();
    }

    public static String getVersion() {
        return server.getVersion();
    }

    public static boolean getOnlineMode() {
        return server.getOnlineMode();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(final String name) {
        return server.getPlayer(name);
    }

    public static Player getPlayer(final UUID id) {
        return server.getPlayer(id);
    }

    public static OfflinePlayer getOfflinePlayer(final String name) {
        return server.getOfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(final UUID id) {
        return server.getOfflinePlayer(id);
    }

    public static World getWorld(final String name) {
        return server.getWorld(name);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Inventory createInventory(final InventoryHolder holder, final int size, final Component title) {
        return server.createInventory(holder, size, title);
    }
}
