// Stand-in host (stubs/): own code that runs the plug-in the way a Paper server does, for tests and the console.
package standin;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** An online player; records chat, action bars, titles, sounds and the inventories opened. */
public class StandInPlayer extends StandInSender implements Player {

    private final StandInServer server;
    private final UUID uuid;
    private final boolean playedBefore;
    private InventoryView openView;

    StandInPlayer(final StandInServer server, final String name, final UUID uuid, final boolean playedBefore) {
        super(name);
        this.server = server;
        this.uuid = uuid;
        this.playedBefore = playedBefore;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uuid) == this;
    }

    /** False during the first visit. */
    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public boolean isOp() {
        return server.isOp(getName());
    }

    @Override
    public boolean hasPermission(final String permission) {
        return server.getPluginManager().hasPermission(this, permission);
    }

    @Override
    public boolean performCommand(final String command) {
        return server.command(this, "/" + command);
    }

    @Override
    public Location getLocation() {
        // This stub always gives the spawn of the world named "world", while Bukkit gives the
        // place where the player actually stands.
        return server.getWorld("world").getSpawnLocation();
    }

    @Override
    public void sendActionBar(final Component message) {
        show("actionbar", plain(message));
    }

    @Override
    public void showTitle(final Title title) {
        show("title", plain(title.title()) + " | " + plain(title.subtitle()));
    }

    @Override
    public void playSound(final Location location, final Sound sound, final float volume, final float pitch) {
        // The location, volume and pitch are ignored here, and the sound is only recorded by name,
        // while Bukkit plays it to the player at that place.
        show("sound", sound.name());
    }

    @Override
    public InventoryView openInventory(final Inventory inventory) {
        closeInventory();
        Component title = inventory instanceof StandInInventory inv ? inv.getTitle() : Component.empty();
        InventoryView view = new InventoryView(inventory, title);
        show("inventory", plain(title));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                showLine("slot " + slot + ": " + describe(item));
            }
        }
        synchronized (this) {
            openView = view;
        }
        return view;
    }

    /** "MATERIAL name | lore line | lore line". */
    static String describe(final ItemStack item) {
        StringBuilder line = new StringBuilder(item.getType().name());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            line.append(' ').append(plain(meta.displayName()));
            List<Component> lore = meta.lore();
            if (lore != null) {
                lore.forEach(l -> line.append(" | ").append(plain(l)));
            }
        }
        return line.toString().stripTrailing();
    }

    /** Fires InventoryCloseEvent when an inventory is open. */
    @Override
    public void closeInventory() {
        InventoryView view;
        synchronized (this) {
            view = openView;
            openView = null;
        }
        if (view != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(view, this));
        }
    }

    @Override
    public synchronized InventoryView getOpenInventory() {
        return openView;
    }
}
