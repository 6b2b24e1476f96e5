// Stand-in host (stubs/): own code that runs the plug-in the way a Paper server does, for tests and the console.
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A chest-like inventory with a title. */
public class StandInInventory implements Inventory {

    private final Component title;
    private final ItemStack[] items;

    public StandInInventory(final int size, final Component title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public Component getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack getItem(final int slot) {
        return items[slot];
    }

    @Override
    public synchronized void setItem(final int slot, final ItemStack item) {
        items[slot] = item;
    }
}
