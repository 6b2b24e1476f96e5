// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.inventory;

/** What an inventory belongs to (null for plain menus). */
public interface InventoryHolder {
}
