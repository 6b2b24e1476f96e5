// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

/** The name and lore of an item. */
public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;

    /** Null when the item has no custom name. */
    public Component displayName() {
        return displayName;
    }

    public void displayName(final Component name) {
        this.displayName = name;
    }

    /** Null when the item has no lore. */
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(final List<? extends Component> lines) {
        this.lore = lines == null ? null : new ArrayList<>(lines);
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
