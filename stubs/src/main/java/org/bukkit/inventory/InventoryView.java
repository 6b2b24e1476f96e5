// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** An open inventory as a player sees it. */
public class InventoryView {

    private final Inventory topInventory;
    private final Component title;

    public InventoryView(final Inventory topInventory, final Component title) {
        this.topInventory = topInventory;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }

    public Component title() {
        return title;
    }
}
