// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.inventory;

/** A set of item slots (standin.StandInInventory). */
public interface Inventory {

    int getSize();

    /** The item in the slot, or null when empty. */
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);
}
