/*
 * Builds two chest-style menus that show item prices: a grid of material categories, and a paged
 * list of one category's materials with a price for each. Clicking a category icon opens its price
 * pages. Arrows step between pages, and the chest button returns to the plugin's main economy
 * menu. Both menus are recognised in the click handler only by their legacy-formatted titles, so
 * titles and slot numbers here must stay in step with that handler. The category and page each
 * player last opened are kept in per-player maps, which the click handler reads to know what to
 * reopen.
 */
package fr.prilezo.myEconomy.gui;

import fr.prilezo.myEconomy.MyEconomy;
import fr.prilezo.myEconomy.integration.DynamicPricingSystem;
import fr.prilezo.myEconomy.market.MarketIntelligence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Categorized market prices menu.
 * Shows learned prices by category with pagination.
 */
public class MarketPricesGUI implements Listener {

    /**
     * Used for event registration, price sources and the main menu fallback.
     */
    private final MyEconomy plugin;

    // Material categories
    private static final Map<String, List<Material>> CATEGORIES = new LinkedHashMap<>();

    static {
        // Insertion order matters: the LinkedHashMap order decides both the icon slot in the
        // categories menu and the index the click handler maps back to. A material may appear in
        // more than one list, such as REDSTONE under Ores and Redstone.
        CATEGORIES.put("Ores", Arrays.asList(
                Material.COAL, Material.IRON_INGOT, Material.GOLD_INGOT,
                Material.DIAMOND, Material.EMERALD, Material.LAPIS_LAZULI,
                Material.REDSTONE, Material.QUARTZ, Material.NETHERITE_INGOT,
                Material.COPPER_INGOT, Material.AMETHYST_SHARD, Material.RAW_IRON,
                Material.RAW_GOLD, Material.RAW_COPPER, Material.COAL_ORE,
                Material.IRON_ORE, Material.GOLD_ORE, Material.DIAMOND_ORE,
                Material.EMERALD_ORE, Material.LAPIS_ORE, Material.REDSTONE_ORE,
                Material.DEEPSLATE_COAL_ORE, Material.DEEPSLATE_IRON_ORE,
                Material.DEEPSLATE_GOLD_ORE, Material.DEEPSLATE_DIAMOND_ORE,
                Material.DEEPSLATE_EMERALD_ORE
        ));

        // Each list becomes one price view, and its length drives the page count there.
        CATEGORIES.put("Wood", Arrays.asList(
                Material.OAK_LOG, Material.BIRCH_LOG, Material.SPRUCE_LOG,
                Material.JUNGLE_LOG, Material.ACACIA_LOG, Material.DARK_OAK_LOG,
                Material.MANGROVE_LOG, Material.CHERRY_LOG, Material.OAK_PLANKS,
                Material.BIRCH_PLANKS, Material.SPRUCE_PLANKS, Material.JUNGLE_PLANKS,
                Material.ACACIA_PLANKS, Material.DARK_OAK_PLANKS, Material.MANGROVE_PLANKS,
                Material.CHERRY_PLANKS, Material.CRIMSON_STEM, Material.WARPED_STEM,
                Material.BAMBOO_BLOCK
        ));

        // Twenty entries, shown on a single page like every category here.
        CATEGORIES.put("Stones", Arrays.asList(
                Material.COBBLESTONE, Material.STONE, Material.GRANITE,
                Material.DIORITE, Material.ANDESITE, Material.DEEPSLATE,
                Material.COBBLED_DEEPSLATE, Material.TUFF, Material.CALCITE,
                Material.DRIPSTONE_BLOCK, Material.OBSIDIAN, Material.CRYING_OBSIDIAN,
                Material.NETHERRACK, Material.BASALT, Material.BLACKSTONE,
                Material.END_STONE, Material.SANDSTONE, Material.RED_SANDSTONE,
                Material.PRISMARINE, Material.PURPUR_BLOCK
        ));

        // GOLDEN_CARROT is also listed under Magic, so it shows the same price in both views.
        CATEGORIES.put("Food", Arrays.asList(
                Material.WHEAT, Material.CARROT, Material.POTATO,
                Material.BEETROOT, Material.MELON_SLICE, Material.APPLE,
                Material.GOLDEN_APPLE, Material.ENCHANTED_GOLDEN_APPLE,
                Material.BREAD, Material.COOKED_BEEF, Material.COOKED_PORKCHOP,
                Material.COOKED_CHICKEN, Material.COOKED_MUTTON, Material.COOKED_SALMON,
                Material.COOKED_COD, Material.CAKE, Material.PUMPKIN_PIE,
                Material.COOKIE, Material.HONEY_BOTTLE, Material.GOLDEN_CARROT,
                Material.GLOW_BERRIES, Material.SWEET_BERRIES
        ));

        // ELYTRA and TRIDENT recur under Rare.
        CATEGORIES.put("Equipment", Arrays.asList(
                Material.DIAMOND_SWORD, Material.DIAMOND_PICKAXE, Material.DIAMOND_AXE,
                Material.DIAMOND_SHOVEL, Material.DIAMOND_HOE, Material.DIAMOND_HELMET,
                Material.DIAMOND_CHESTPLATE, Material.DIAMOND_LEGGINGS, Material.DIAMOND_BOOTS,
                Material.NETHERITE_SWORD, Material.NETHERITE_PICKAXE, Material.NETHERITE_AXE,
                Material.NETHERITE_SHOVEL, Material.NETHERITE_HOE, Material.NETHERITE_HELMET,
                Material.NETHERITE_CHESTPLATE, Material.NETHERITE_LEGGINGS, Material.NETHERITE_BOOTS,
                Material.BOW, Material.CROSSBOW, Material.TRIDENT, Material.SHIELD,
                Material.ELYTRA, Material.FISHING_ROD, Material.SHEARS
        ));

        // Sixth in order, so it lands in slot 15 and is chosen by click index 5.
        CATEGORIES.put("Redstone", Arrays.asList(
                Material.REDSTONE, Material.REDSTONE_BLOCK, Material.REDSTONE_TORCH,
                Material.REPEATER, Material.COMPARATOR, Material.PISTON,
                Material.STICKY_PISTON, Material.OBSERVER, Material.HOPPER,
                Material.DROPPER, Material.DISPENSER, Material.LEVER,
                Material.STONE_BUTTON, Material.TRIPWIRE_HOOK, Material.DAYLIGHT_DETECTOR,
                Material.NOTE_BLOCK, Material.JUKEBOX, Material.TNT,
                Material.TARGET, Material.SCULK_SENSOR
        ));

        // Seventh entry, the last one placed in the first icon row (slot 16).
        CATEGORIES.put("Decorations", Arrays.asList(
                Material.TORCH, Material.LANTERN, Material.SOUL_LANTERN,
                Material.CAMPFIRE, Material.SOUL_CAMPFIRE, Material.CANDLE,
                Material.PAINTING, Material.ITEM_FRAME, Material.GLOW_ITEM_FRAME,
                Material.FLOWER_POT, Material.ARMOR_STAND, Material.END_CRYSTAL,
                Material.BELL, Material.CHAIN, Material.LIGHTNING_ROD,
                Material.GLASS, Material.TINTED_GLASS, Material.SEA_LANTERN,
                Material.GLOWSTONE
        ));

        // Eighth entry, which wraps to slot 19 and click index 7.
        CATEGORIES.put("Magic", Arrays.asList(
                Material.ENCHANTING_TABLE, Material.ANVIL, Material.GRINDSTONE,
                Material.EXPERIENCE_BOTTLE, Material.BLAZE_ROD, Material.BLAZE_POWDER,
                Material.ENDER_PEARL, Material.ENDER_EYE, Material.GHAST_TEAR,
                Material.NETHER_WART, Material.BREWING_STAND, Material.CAULDRON,
                Material.DRAGON_BREATH, Material.RABBIT_FOOT, Material.FERMENTED_SPIDER_EYE,
                Material.GLISTERING_MELON_SLICE, Material.GOLDEN_CARROT, Material.MAGMA_CREAM,
                Material.PHANTOM_MEMBRANE, Material.TURTLE_HELMET
        ));

        // Ninth and last entry, at slot 20 and click index 8, shown with the NETHER_STAR icon.
        CATEGORIES.put("Rare", Arrays.asList(
                Material.NETHER_STAR, Material.BEACON, Material.DRAGON_EGG,
                Material.ELYTRA, Material.TOTEM_OF_UNDYING, Material.SHULKER_SHELL,
                Material.SHULKER_BOX, Material.HEART_OF_THE_SEA, Material.CONDUIT,
                Material.TRIDENT, Material.MUSIC_DISC_13, Material.MUSIC_DISC_CAT,
                Material.SPONGE, Material.WET_SPONGE, Material.WITHER_SKELETON_SKULL,
                Material.DRAGON_HEAD, Material.PIGLIN_HEAD, Material.END_PORTAL_FRAME
        ));
    }

    /**
     * Last page index shown per player, written only after a price view opens and read by the
     * arrow buttons.
     */
    private final Map<UUID, Integer> playerPages = new HashMap<>();
    /**
     * Category of the price view each player has open; the entry is removed when the categories
     * menu opens.
     */
    private final Map<UUID, String> playerCategories = new HashMap<>();

    /**
     * Registers itself as a listener, so one instance handles clicks for every player's menus.
     */
    public MarketPricesGUI(MyEconomy plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Lays icons in the inner 7-slot rows of a 36-slot, 4-row inventory whose outer ring is filled
     * with panes.
     */
    public void openCategoriesMenu(Player player) {
        Component title = LegacyComponentSerializer.legacySection()
                .deserialize("§6§lMarket - Categories");
        // A null holder means the click handler can only identify this menu by its title.
        Inventory inv = Bukkit.createInventory(null, 36, title);

        // For 36 slots this covers rows 0 and 3 plus columns 0 and 8, leaving slots 10–16 and
        // 19–25 free.
        fillBorder(inv, Material.GRAY_STAINED_GLASS_PANE);

        // Slot 10 is the first interior slot of the second row.
        int slot = 10;
        // Parallel to CATEGORIES order; any category past the ninth falls back to a CHEST icon.
        Material[] categoryIcons = {
                Material.DIAMOND, Material.OAK_LOG, Material.STONE,
                Material.BREAD, Material.DIAMOND_SWORD, Material.REDSTONE,
                Material.LANTERN, Material.ENCHANTING_TABLE, Material.NETHER_STAR
        };

        int i = 0;
        for (String category : CATEGORIES.keySet()) {
            // Skips the right border (17) and left border (18): the 8th category goes to 19, the
            // 9th to 20.
            if (slot == 17) slot = 19;

            Material icon = i < categoryIcons.length ? categoryIcons[i] : Material.CHEST;
            int itemCount = CATEGORIES.get(category).size();

            ItemStack item = createItem(icon, "§e§l" + category,
                    "§7View prices in this category",
                    "§7Items: §a" + itemCount,
                    "",
                    "§aClick to view");

            // Slot order here must match the slot-to-index arithmetic in onInventoryClick.
            inv.setItem(slot, item);
            slot++;
            i++;
        }

        // Close button
        inv.setItem(31, createItem(Material.BARRIER, "§c§lClose", "§7Close menu"));

        // Clearing the stored category marks the player as being outside any price view.
        player.openInventory(inv);
        playerCategories.remove(player.getUniqueId());
    }

    /**
     * Unknown names, including null, fall back to the categories menu, since LinkedHashMap.get
     * returns null for them.
     */
    public void openPricesMenu(Player player, String category, int page) {
        List<Material> materials = CATEGORIES.get(category);
        if (materials == null) {
            openCategoriesMenu(player);
            return;
        }

        // The top five rows (slots 0–44) hold materials; the sixth row is navigation.
        int itemsPerPage = 45;
        // For example, 26 materials give ceil(26/45) = 1 page, and 50 would give 2.
        int totalPages = (int) Math.ceil((double) materials.size() / itemsPerPage);
        // Clamps out-of-range requests, so arrow clicks past either end just redraw the nearest
        // valid page.
        page = Math.max(0, Math.min(page, totalPages - 1));

        Component title = LegacyComponentSerializer.legacySection()
                .deserialize("§6§lMarket - " + category + " §7(" + (page + 1) + "/" + totalPages + ")");
        // The title must start with the same prefix the click handler checks.
        Inventory inv = Bukkit.createInventory(null, 54, title);

        // Page 1 of a 50-item list covers indices 45 to 49, placed in slots 0 to 4.
        int startIndex = page * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, materials.size());

        // Either price source may be absent; each is skipped when null.
        MarketIntelligence market = plugin.getMarketIntelligence();
        DynamicPricingSystem pricing = null;
        if (plugin.getAuctionHouseIntegration() != null) {
            pricing = plugin.getAuctionHouseIntegration().getDynamicPricing();
        }

        for (int i = startIndex; i < endIndex; i++) {
            Material mat = materials.get(i);
            int slot = i - startIndex;

            // Get learned price - try to get WEIGHTED AVERAGE from transactions
            double pricePerItem = 0;
            // Ends up as "No data", "Learned (...)" or "Base price", depending on which source
            // gave a positive price.
            String priceSource = "§7No data";
            int transactions = 0;

            // First try market intelligence (learned prices from actual transactions)
            if (market != null) {
                // A learned price is used only when stats exist and the weighted average is
                // positive.
                MarketIntelligence.MarketStats stats = market.getMarketStats(mat);
                if (stats != null && stats.weightedAveragePrice > 0) {
                    pricePerItem = stats.weightedAveragePrice;
                    priceSource = "§aLearned (" + stats.transactionCount + " sales)";
                    transactions = stats.transactionCount;
                }
            }

            // If no learned price, try dynamic pricing base price
            if (pricePerItem <= 0 && pricing != null) {
                double basePrice = pricing.getBasePrice(mat);
                if (basePrice > 0) {
                    // For example, a base of 128 gives 2.00 per item, which the stack line shows
                    // again as 128.00.
                    pricePerItem = basePrice / 64.0; // Base price is per 64, convert to per item
                    priceSource = "§eBase price";
                }
            }

            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();

            // Readable material name
            String displayName = formatMaterialName(mat);
            meta.displayName(LegacyComponentSerializer.legacySection()
                    .deserialize("§f" + displayName));

            List<Component> lore = new ArrayList<>();
            lore.add(LegacyComponentSerializer.legacySection()
                    .deserialize("§7" + "=".repeat(25)));

            // Display price per item and per stack (64)
            if (pricePerItem > 0) {
                // Two decimals, with the stack line always 64 times the per-item price.
                lore.add(LegacyComponentSerializer.legacySection()
                        .deserialize("§ePrice per item: §a" + String.format("%.2f", pricePerItem) + " coins"));
                lore.add(LegacyComponentSerializer.legacySection()
                        .deserialize("§ePrice per stack (64): §a" + String.format("%.2f", pricePerItem * 64) + " coins"));
            } else {
                lore.add(LegacyComponentSerializer.legacySection()
                        .deserialize("§cUnknown price"));
                lore.add(LegacyComponentSerializer.legacySection()
                        .deserialize("§7No sales recorded"));
            }

            lore.add(LegacyComponentSerializer.legacySection().deserialize(""));
            lore.add(LegacyComponentSerializer.legacySection()
                    .deserialize("§7Source: " + priceSource));

            // Only learned prices carry a count, so base-priced items have no Transactions line.
            if (transactions > 0) {
                lore.add(LegacyComponentSerializer.legacySection()
                        .deserialize("§7Transactions: §e" + transactions));
            }

            meta.lore(lore);
            item.setItemMeta(meta);
            inv.setItem(slot, item);
        }

        // Panes fill slots 45–53 first, and the buttons set afterwards overwrite slots 45, 49 and
        // 53.
        fillRow(inv, 45, Material.BLACK_STAINED_GLASS_PANE);

        if (page > 0) {
            // The page shown is page+1, so the previous page is numbered page.
            inv.setItem(45, createItem(Material.ARROW, "§a<< Previous page", "§7Go to page " + page));
        }
        inv.setItem(49, createItem(Material.CHEST, "§7§lBack", "§7Main menu"));
        if (page < totalPages - 1) {
            // The next page's number is page+2.
            inv.setItem(53, createItem(Material.ARROW, "§aNext page >>", "§7Go to page " + (page + 2)));
        }

        player.openInventory(inv);
        // Records the page after clamping, so the arrows step from the page actually shown.
        playerPages.put(player.getUniqueId(), page);
        playerCategories.put(player.getUniqueId(), category);
    }

    /**
     * Handles every inventory click on the server and acts only on views whose title matches.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Component titleComponent = event.getView().title();

        // Turns the title back into a legacy string so it can be compared with the strings used to
        // build it.
        String title = LegacyComponentSerializer.legacySection().serialize(titleComponent);

        if (!title.startsWith("§6§lMarket")) return;

        // Cancels every click in a market view, including the player's own inventory half, so no
        // item can be taken or moved.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        // The clicked stack decides which button was hit, together with the slot.
        ItemStack clicked = event.getCurrentItem();

        // Raw slot so clicks in the player's own inventory don't match menu slots
        int slot = event.getRawSlot();

        // Ignore clicks on empty slots
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Must be checked before the broader "Market -" test below, which this title also matches.
        if (title.equals("§6§lMarket - Categories")) {
            // The close button sits at slot 31 in the border row.
            if (clicked.getType() == Material.BARRIER) {
                player.closeInventory();
                return;
            }

            int categoryIndex = 0;
            // Reverses the layout: slots 10–16 map to 0–6 and 19–25 map to 7–13. Slot 20, for
            // example, gives 8, which is "Rare".
            if (slot >= 10 && slot <= 16) {
                categoryIndex = slot - 10;
            } else if (slot >= 19 && slot <= 25) {
                categoryIndex = (slot - 19) + 7;
            } else {
                // Border panes at 17 and 18, and any other slot, do nothing.
                return;
            }

            int i = 0;
            // Walks the keys in insertion order; an index with no category matches nothing and the
            // click does nothing.
            for (String category : CATEGORIES.keySet()) {
                if (i == categoryIndex) {
                    openPricesMenu(player, category, 0);
                    return;
                }
                i++;
            }

        } else if (title.contains("Market -")) {
            // Reads state saved by openPricesMenu; if it is null, openPricesMenu falls back to the
            // categories menu.
            String category = playerCategories.get(player.getUniqueId());
            int currentPage = playerPages.getOrDefault(player.getUniqueId(), 0);

            // Checking the material as well as the slot means only the back button reacts, and
            // never a material that happens to sit in that slot.
            if (slot == 49 && clicked.getType() == Material.CHEST) {
                plugin.getMainEconomyGUI().openMainMenu(player);
                return;
            }

            if (slot == 45 && clicked.getType() == Material.ARROW) {
                // There is no page −1 to reach: the arrow exists only when page > 0, and
                // openPricesMenu clamps anyway.
                openPricesMenu(player, category, currentPage - 1);
            } else if (slot == 53 && clicked.getType() == Material.ARROW) {
                openPricesMenu(player, category, currentPage + 1);
            }
        }
    }

    /**
     * The lore is left unset when no lines are given.
     */
    private ItemStack createItem(Material material, String name, String... loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(LegacyComponentSerializer.legacySection().deserialize(name));

        if (loreLines.length > 0) {
            List<Component> lore = new ArrayList<>();
            for (String line : loreLines) {
                lore.add(LegacyComponentSerializer.legacySection().deserialize(line));
            }
            meta.lore(lore);
        }

        item.setItemMeta(meta);
        return item;
    }

    private void fillBorder(Inventory inv, Material material) {
        // A single-space name keeps the panes from showing their material name.
        ItemStack pane = createItem(material, " ");
        for (int i = 0; i < 9; i++) {
            inv.setItem(i, pane);
            // Fills the top row and the bottom row, the bottom one starting at size − 9.
            inv.setItem(inv.getSize() - 9 + i, pane);
        }
        for (int i = 0; i < inv.getSize(); i += 9) {
            // Steps by 9 so that i and i+8 are the first and last slots of each row.
            inv.setItem(i, pane);
            inv.setItem(i + 8, pane);
        }
    }

    private void fillRow(Inventory inv, int startSlot, Material material) {
        ItemStack pane = createItem(material, " ");
        // Stops at the inventory's end, so a start slot in the last row never writes past it.
        for (int i = startSlot; i < startSlot + 9 && i < inv.getSize(); i++) {
            inv.setItem(i, pane);
        }
    }

    /**
     * Format material name properly (capitalize each word).
     */
    private String formatMaterialName(Material material) {
        // Underscores become spaces before lowercasing, so each word can be found by its space.
        String name = material.name().replace("_", " ").toLowerCase();
        StringBuilder result = new StringBuilder();
        boolean capitalizeNext = true;

        for (char c : name.toCharArray()) {
            if (c == ' ') {
                result.append(' ');
                capitalizeNext = true;
            } else if (capitalizeNext) {
                result.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                result.append(c);
            }
        }

        return result.toString();
    }
}
