// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Someone who can look at an inventory. */
public interface HumanEntity {

    UUID getUniqueId();

    /** Closes the open inventory first (InventoryCloseEvent). */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The view open now, or null. */
    InventoryView getOpenInventory();
}
