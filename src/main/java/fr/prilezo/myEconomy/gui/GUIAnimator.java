package fr.prilezo.myEconomy.gui;

import fr.prilezo.myEconomy.MyEconomy;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Animation utilities for the GUI
 */
public class GUIAnimator {
    
    /**
     * Animates the opening of an inventory: the rows appear one by one from the top
     */
    public static void animateInventoryOpen(Inventory inv, Player player, MyEconomy plugin) {
        // The items are captured and the slots emptied at call time, so the menu opens empty.
        ItemStack[] items = new ItemStack[inv.getSize()];
        for (int slot = 0; slot < items.length; slot++) {
            items[slot] = inv.getItem(slot);
            inv.setItem(slot, null);
        }
        
        new BukkitRunnable() {
            int row = 0;
            
            @Override
            public void run() {
                // One row of 9 slots per run, so a 54-slot menu is complete after 6 runs (about
                // 0.5s), then the task stops.
                if (row * 9 >= items.length) {
                    cancel();
                    return;
                }
                
                for (int slot = row * 9; slot < row * 9 + 9; slot++) {
                    inv.setItem(slot, items[slot]);
                }
                
                row++;
            }
        }.runTaskTimer(plugin, 0L, 2L); // Every 2 ticks (0.1s)
    }
    
    /**
     * Animates the update of an item
     */
    public static void animateItemUpdate(Inventory inv, int slot, ItemStack newItem, MyEconomy plugin) {
        // The item is captured before the timer starts, so the alternate frames show whatever was
        // in the slot at call time.
        ItemStack oldItem = inv.getItem(slot);
        
        // Flash animation: temporarily highlight
        new BukkitRunnable() {
            int count = 0;
            
            @Override
            public void run() {
                // The frames run flash (tick 0), old (tick 3), flash (tick 6), then at tick 9
                // (about 0.45s) the new item is set and the task stops.
                if (count >= 3) {
                    inv.setItem(slot, newItem);
                    cancel();
                    return;
                }
                
                if (count % 2 == 0) {
                    // Show flash item
                    inv.setItem(slot, createFlashItem());
                } else {
                    inv.setItem(slot, oldItem);
                }
                
                count++;
            }
        }.runTaskTimer(plugin, 0L, 3L); // Every 3 ticks (0.15s)
    }
    
    /**
     * Builds a progress bar without returning it
     */
    public static void createProgressBar(int current, int max, int length) {
        StringBuilder bar = new StringBuilder("§7[");
        int filled = (int) ((double) current / max * length);
        
        for (int i = 0; i < length; i++) {
            if (i < filled) {
                bar.append("§a█");
            } else {
                bar.append("§7█");
            }
        }
        bar.append("§7]");
    }
    
    /**
     * Creates a temporary item for flash animation
     */
    private static ItemStack createFlashItem() {
        ItemStack item = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize("§e*"));
        }
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Formats a progress bar
     */
    public static String formatProgressBar(double current, double max, int length) {
        StringBuilder bar = new StringBuilder("§7[");
        // For example, current 30, max 120 and length 10 give 2.5, which truncates to 2 filled
        // cells. With max 0 the division gives NaN or infinity, which the clamp below bounds.
        int filled = (int) ((current / max) * length);
        
        // Keeps filled within 0..length, so negative or overflowing ratios draw an empty or a full
        // bar.
        filled = Math.max(0, Math.min(length, filled));
        
        for (int i = 0; i < length; i++) {
            if (i < filled) {
                bar.append("§a█");
            } else {
                bar.append("§7█");
            }
        }
        bar.append("§7]");
        
        return bar.toString();
    }
    
    /**
     * Formats a number with its currency
     */
    public static String formatAnimatedNumber(double number, String currency) {
        // Two decimals, so 1234.5 prints as "1234.50". The decimal separator follows the JVM
        // default locale.
        return String.format("§e%.2f §7%s", number, currency);
    }
}
