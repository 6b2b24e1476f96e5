// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click in an open inventory. */
public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final int rawSlot;
    private final ItemStack currentItem;
    private boolean cancelled;

    public InventoryClickEvent(final InventoryView view, final HumanEntity whoClicked, final int rawSlot, final ItemStack currentItem) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
        this.currentItem = currentItem;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    /** The slot in the view: the top inventory first, then the player's own. */
    public int getRawSlot() {
        return rawSlot;
    }

    /** The item in the clicked slot, or null. */
    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public void setCancelled(final boolean cancelled) {
        this.cancelled = cancelled;
    }
}
