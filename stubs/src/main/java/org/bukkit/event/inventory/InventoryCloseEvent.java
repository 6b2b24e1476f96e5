// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/** An inventory view was closed. */
public class InventoryCloseEvent extends Event {

    private final InventoryView view;
    private final HumanEntity player;

    public InventoryCloseEvent(final InventoryView view, final HumanEntity player) {
        this.view = view;
        this.player = player;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getPlayer() {
        return player;
    }
}
