/*
 * Builds chest menus for a player's balance, the rankings, paying other players and admin balance
 * edits, and routes clicks made in them. Each open method builds a new inventory, shows it, then
 * stores a menu key for the player in playerMenus. onInventoryClick reads that key to pick a
 * handler, and onInventoryClose removes it. Most clicks are identified by the item's display name,
 * turned back into section-sign text, and some by material. The pay and admin flows keep the
 * chosen target and action in separate maps across menu steps, and each flow ends by making the
 * player run a command rather than changing balances here.
 */
package fr.prilezo.myEconomy.gui;

import fr.prilezo.myEconomy.MyEconomy;
import fr.prilezo.myEconomy.StatsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Main Economy GUI Manager.
 * Handles navigation between menus and their click interactions.
 */
public class MainEconomyGUI implements Listener {

    private final MyEconomy plugin;
    /**
     * Menu key per player UUID: "main", "top_<type>", "pay", "pay_amount", "admin", "admin_player"
     * or "admin_amount". While a key is present, every click by that player is cancelled and
     * dispatched; with no key, clicks pass through untouched.
     */
    private final Map<UUID, String> playerMenus;
    /**
     * Maps each payer to the recipient chosen in the pay list. It is written by openPayAmountMenu
     * and read when an amount is clicked.
     */
    private final Map<UUID, UUID> playerPayTarget;
    /**
     * Maps each admin to the player picked in the admin list. It is written by openAdminAmountMenu
     * and read by handleAdminAmountClick.
     */
    private final Map<UUID, UUID> playerAdminTarget;
    /**
     * Maps each admin to the action string passed to openAdminPlayerMenu ("give", "take", "set" or
     * "reset"). It is reused by the Back button and to build the final eco command.
     */
    private final Map<UUID, String> playerAdminAction;

    public MainEconomyGUI(MyEconomy plugin) {
        this.plugin = plugin;
        this.playerMenus = new HashMap<>();
        this.playerPayTarget = new HashMap<>();
        this.playerAdminTarget = new HashMap<>();
        this.playerAdminAction = new HashMap<>();
        // Registers itself, so both event handlers receive events as soon as the object is
        // constructed.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Fetches the GUI config from the plugin on every call instead of caching it, so menus pick up
     * whatever config object the plugin currently holds.
     */
    private GUIConfig cfg() {
        return plugin.getGUIConfig();
    }

    // ==================== MAIN MENU ====================

    public void openMainMenu(Player player) {
        // The inventory has no holder. Menus are recognised only through the playerMenus key, not
        // through the inventory itself.
        Inventory inv = Bukkit.createInventory(null, cfg().getMainMenuSize(), text(cfg().getMainMenuTitle()));
        fillBorder(inv);
        playOpenSound(player);

        double balance = plugin.getEconomyManager().getBalance(player);
        StatsManager.PlayerStats stats = plugin.getStatsManager().getStats(player.getUniqueId());
        String currency = plugin.getConfigManager().getCurrencyName();

        // Fortune
        List<String> fortuneLore = new ArrayList<>();
        // Fills in the lore placeholders. Balance gets two decimals while earned and spent are
        // rounded to whole numbers, so 1234.567 shows as "1234.57" and "1235".
        for (String line : cfg().getFortuneLore()) {
            fortuneLore.add(line
                    .replace("{balance}", String.format("%.2f", balance))
                    .replace("{currency}", currency)
                    .replace("{earned}", String.format("%.0f", stats.getTotalEarned()))
                    .replace("{spent}", String.format("%.0f", stats.getTotalSpent()))
                    .replace("{transactions}", String.valueOf(stats.getTransactionsCount())));
        }

        inv.setItem(cfg().getFortuneSlot(), createItem(cfg().getFortuneMaterial(), cfg().getFortuneName(), fortuneLore));
        inv.setItem(cfg().getPaySlot(), createItem(cfg().getPayMaterial(), cfg().getPayName(), cfg().getPayLore()));

        // Top Global
        inv.setItem(cfg().getTopGlobalSlot(), createItem(cfg().getTopGlobalMaterial(), cfg().getTopGlobalName(), cfg().getTopGlobalLore()));
        // Top Weekly
        inv.setItem(cfg().getTopWeeklySlot(), createItem(cfg().getTopWeeklyMaterial(), cfg().getTopWeeklyName(), cfg().getTopWeeklyLore()));
        // Top Monthly
        inv.setItem(cfg().getTopMonthlySlot(), createItem(cfg().getTopMonthlyMaterial(), cfg().getTopMonthlyName(), cfg().getTopMonthlyLore()));

        // Categories
        String[] categories = {"minerais", "bois", "pierres", "nourriture", "equipement", "redstone", "decorations", "magie", "rares"};
        for (String cat : categories) {
            int slot = cfg().getCategorySlot(cat);
            // A category whose configured slot is 0 or negative is left out of the menu.
            if (slot > 0) {
                inv.setItem(slot, createItem(cfg().getCategoryMaterial(cat), cfg().getCategoryName(cat), cfg().getCategoryLore(cat)));
            }
        }

        // Admin
        if (player.hasPermission("myeconomy.admin") || player.isOp()) {
            // The admin button is only placed for admins or ops. openAdminMenu repeats the same
            // check, because the menu can also be reached by calling it directly.
            inv.setItem(cfg().getAdminSlot(), createItem(cfg().getAdminMaterial(), cfg().getAdminName(), cfg().getAdminLore()));
        }

        // Close
        inv.setItem(cfg().getCloseSlot(), createItem(cfg().getCloseMaterial(), cfg().getCloseName(), new ArrayList<>()));

        if (cfg().isAnimationsEnabled()) GUIAnimator.animateInventoryOpen(inv, player, plugin);
        player.openInventory(inv);
        // The key is stored after openInventory on purpose. Opening a new inventory closes the
        // current one, and onInventoryClose then removes the old key. Storing the key first would
        // let that close event wipe out the new key.
        playerMenus.put(player.getUniqueId(), "main");
    }

    // ==================== TOP PLAYERS MENU ====================

    public void openTopMenu(Player player, String type) {
        Inventory inv = Bukkit.createInventory(null, cfg().getRankingsSize(), text(cfg().getRankingsTitle(type)));
        fillBorder(inv);
        playOpenSound(player);

        List<Map.Entry<UUID, Double>> top;
        // Any type other than "weekly" or "monthly", including "global", falls through to the
        // all-time balance ranking.
        switch (type) {
            case "weekly":
                top = plugin.getRankingManager().getWeeklyTop(10);
                break;
            case "monthly":
                top = plugin.getRankingManager().getMonthlyTop(10);
                break;
            default:
                top = plugin.getRankingManager().getTopBalances(10);
                break;
        }

        String currency = plugin.getConfigManager().getCurrencyName();
        List<Integer> slots = cfg().getRankingsSlots();

        int rank = 1;
        for (Map.Entry<UUID, Double> entry : top) {
            // Stops at the smaller of 10 and the number of configured slots. With six slots
            // configured, only ranks 1 to 6 are shown.
            if (rank > 10 || rank > slots.size()) break;
            OfflinePlayer offPlayer = Bukkit.getOfflinePlayer(entry.getKey());
            // getName can be null for a player the server has no name for, so "Unknown" is used
            // instead.
            String name = offPlayer.getName() != null ? offPlayer.getName() : "Unknown";
            double bal = entry.getValue();

            String color = cfg().getRankingColor(rank);
            String displayName = cfg().getRankingEntryName()
                    .replace("{color}", color)
                    .replace("{position}", String.valueOf(rank))
                    .replace("{player}", name);

            List<String> lore = new ArrayList<>();
            for (String line : cfg().getRankingEntryLore()) {
                lore.add(line.replace("{balance}", String.format("%.2f", bal))
                        .replace("{currency}", currency));
            }

            ItemStack item;
            // Ranks 1 to 3 are shown as the player's head. Lower ranks use the material configured
            // for their rank.
            if (rank <= 3) {
                item = createPlayerHead(offPlayer, displayName, lore);
            } else {
                item = createItem(cfg().getRankingMaterial(rank), displayName, lore);
            }

            // Rank n goes into the nth configured slot, so slot list order sets the visual order.
            inv.setItem(slots.get(rank - 1), item);
            rank++;
        }

        if (top.isEmpty()) {
            // Slots 22 and 49 are fixed positions. In a six-row inventory they are the centre and
            // the middle of the bottom border.
            inv.setItem(22, createItem(Material.BARRIER, "§cNo players", List.of("§7The ranking is empty")));
        }

        inv.setItem(49, createItem(Material.ARROW, "§7Back", List.of("§7Main menu")));

        player.openInventory(inv);
        // The key is "top_" plus whatever type was passed. onInventoryClick matches it by prefix,
        // so any type gets the same handling.
        playerMenus.put(player.getUniqueId(), "top_" + type);
    }

    // ==================== PAY MENU ====================

    public void openPayMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, cfg().getPayMenuSize(), text(cfg().getPayMenuTitle()));
        fillBorder(inv);
        playOpenSound(player);

        double balance = plugin.getEconomyManager().getBalance(player);
        String currency = plugin.getConfigManager().getCurrencyName();

        inv.setItem(4, createItem(Material.GOLD_BLOCK, "§6§lYour Balance",
                List.of("§e" + String.format("%.2f", balance) + " " + currency)));

        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Works on a copy of the online players, with the viewer removed so they can't pay
        // themselves.
        online.remove(player);

        if (!online.isEmpty()) {
            // Heads fill the inner area row by row. Slots 19 to 25 come first; at 26 and 35 the
            // index jumps two to skip the side borders, giving 28 to 34 and 37 to 43. It stops at
            // 44, so at most 21 players are listed.
            int slot = 19;
            for (Player target : online) {
                if (slot >= 44) break;
                if (slot == 26 || slot == 35) slot += 2;
                inv.setItem(slot++, createPlayerHead(target, "§e" + target.getName(),
                        List.of("§7Click to pay")));
            }
        } else {
            inv.setItem(22, createItem(Material.BARRIER, "§cNo players online", new ArrayList<>()));
        }

        inv.setItem(49, createItem(Material.ARROW, "§7Back", List.of("§7Main menu")));

        player.openInventory(inv);
        playerMenus.put(player.getUniqueId(), "pay");
    }

    public void openPayAmountMenu(Player player, Player target) {
        // The recipient is stored before the menu is built, and handlePayAmountClick looks it up
        // later by the payer's UUID.
        playerPayTarget.put(player.getUniqueId(), target.getUniqueId());

        String title = cfg().getPayAmountMenuTitle().replace("{player}", target.getName());
        // Always five rows, whatever the configured pay menu size.
        Inventory inv = Bukkit.createInventory(null, 45, text(title));
        fillBorder(inv);
        playOpenSound(player);

        double balance = plugin.getEconomyManager().getBalance(player);
        String currency = plugin.getConfigManager().getCurrencyName();

        inv.setItem(4, createItem(Material.GOLD_BLOCK, "§6§lYour Balance",
                List.of("§e" + String.format("%.2f", balance) + " " + currency)));

        int[] amounts = {10, 50, 100, 500, 1000, 5000, 10000};
        int[] slots = {19, 20, 21, 22, 23, 24, 25};

        for (int i = 0; i < amounts.length; i++) {
            // Only amounts up to the current balance get a button. A balance of 750 shows 10, 50,
            // 100 and 500.
            if (amounts[i] <= balance) {
                inv.setItem(slots[i], createItem(Material.GOLD_INGOT, "§e" + amounts[i] + " " + currency,
                        List.of("§7Send this amount")));
            }
        }

        if (balance > 0) {
            // The label truncates the balance to an int, so 750.9 reads "All (750)". The click
            // handler re-reads the full balance when sending.
            inv.setItem(31, createItem(Material.GOLD_BLOCK, "§6§lAll (" + (int) balance + ")",
                    List.of("§7Send all")));
        }

        inv.setItem(40, createItem(Material.ARROW, "§7Back", List.of("§7Player selection")));

        player.openInventory(inv);
        playerMenus.put(player.getUniqueId(), "pay_amount");
    }

    // ==================== ADMIN MENU ====================

    public void openAdminMenu(Player player) {
        // Without the permission or op, the method returns without opening anything or playing a
        // sound.
        if (!player.hasPermission("myeconomy.admin") && !player.isOp()) return;

        Inventory inv = Bukkit.createInventory(null, cfg().getAdminMenuSize(), text(cfg().getAdminMenuTitle()));
        fillBorder(inv);
        playOpenSound(player);

        inv.setItem(20, createItem(Material.EMERALD, "§a§lGive", List.of("§7/eco give")));
        inv.setItem(22, createItem(Material.REDSTONE, "§c§lTake", List.of("§7/eco take")));
        inv.setItem(24, createItem(Material.GOLD_BLOCK, "§e§lSet", List.of("§7/eco set")));
        inv.setItem(31, createItem(Material.BARRIER, "§4§lReset", List.of("§7/eco reset")));
        inv.setItem(40, createItem(Material.ARROW, "§7Back", List.of("§7Main menu")));

        player.openInventory(inv);
        playerMenus.put(player.getUniqueId(), "admin");
    }

    public void openAdminPlayerMenu(Player player, String action) {
        playerAdminAction.put(player.getUniqueId(), action);
        // Any action other than give, take or set is titled "Reset".
        String actionTitle = action.equals("give") ? "Give" : action.equals("take") ? "Take" : action.equals("set") ? "Set" : "Reset";
        Inventory inv = Bukkit.createInventory(null, 54, text("§c§l" + actionTitle + " - Player"));
        fillBorder(inv);
        playOpenSound(player);

        int slot = 19;
        // Unlike the pay list, this list includes the admin, so they can target themselves.
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (slot >= 44) break;
            if (slot == 26 || slot == 35) slot += 2;
            inv.setItem(slot++, createPlayerHead(target, "§e" + target.getName(),
                    List.of("§7Balance: §e" + String.format("%.0f", plugin.getEconomyManager().getBalance(target)))));
        }

        inv.setItem(49, createItem(Material.ARROW, "§7Back", List.of("§7Admin")));

        player.openInventory(inv);
        playerMenus.put(player.getUniqueId(), "admin_player");
    }

    public void openAdminAmountMenu(Player player, Player target) {
        playerAdminTarget.put(player.getUniqueId(), target.getUniqueId());
        // Reads the action stored by openAdminPlayerMenu, so that method must have run first for
        // this player.
        String action = playerAdminAction.get(player.getUniqueId());

        if (action.equals("reset")) {
            // Reset takes no amount: the command runs at once and no amount menu is opened.
            player.performCommand("eco reset " + target.getName());
            player.closeInventory();
            return;
        }

        String actionTitle = action.equals("give") ? "Give to" : action.equals("take") ? "Take from" : "Set for";
        Inventory inv = Bukkit.createInventory(null, 45, text("§c§l" + actionTitle + " " + target.getName()));
        fillBorder(inv);
        playOpenSound(player);

        inv.setItem(4, createPlayerHead(target, "§e" + target.getName(),
                List.of("§7Balance: §e" + String.format("%.0f", plugin.getEconomyManager().getBalance(target)))));

        // Admin amounts are not limited by anyone's balance, so all seven buttons always appear.
        int[] amounts = {100, 500, 1000, 5000, 10000, 50000, 100000};
        int[] slots = {19, 20, 21, 22, 23, 24, 25};

        for (int i = 0; i < amounts.length; i++) {
            inv.setItem(slots[i], createItem(Material.GOLD_INGOT, "§e" + amounts[i],
                    List.of("§7Click to confirm")));
        }

        inv.setItem(40, createItem(Material.ARROW, "§7Back", List.of("§7Player selection")));

        player.openInventory(inv);
        playerMenus.put(player.getUniqueId(), "admin_amount");
    }

    // ==================== EVENTS ====================

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String menu = playerMenus.get(player.getUniqueId());
        if (menu == null) return;

        // Every click is cancelled while a menu key exists, even on empty slots or in the player's
        // own inventory, so nothing can be taken out of or put into these menus.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        ItemMeta meta = clicked.getItemMeta();
        // Converts the display name back to section-sign text so handlers can test for plain words
        // such as "Back". The border pane's name " " matches none of them.
        String name = meta != null && meta.displayName() != null
                ? LegacyComponentSerializer.legacySection().serialize(meta.displayName()) : "";

        if (menu.equals("main")) {
            handleMainMenuClick(player, name, clicked);
        } else if (menu.startsWith("top_")) {
            // Ranking menus react only to Back. Clicks on entries do nothing.
            if (name.contains("Back")) openMainMenu(player);
        } else if (menu.equals("pay")) {
            handlePayMenuClick(player, name, clicked);
        } else if (menu.equals("pay_amount")) {
            handlePayAmountClick(player, name, clicked);
        } else if (menu.equals("admin")) {
            handleAdminMenuClick(player, name);
        } else if (menu.equals("admin_player")) {
            handleAdminPlayerClick(player, name, clicked);
        } else if (menu.equals("admin_amount")) {
            handleAdminAmountClick(player, name, clicked);
        }
    }

    private void handleMainMenuClick(Player player, String name, ItemStack clicked) {
        Material mat = clicked.getType();

        // The first matching branch wins, and each test is either a word in the name or a fallback
        // material. A GOLD_BLOCK whose name contains "Top" opens the global ranking even if the
        // name also says "Weekly", because that test comes first.
        if (name.contains("Close") || mat == Material.BARRIER) {
            playSound(player, cfg().getCloseSound());
            player.closeInventory();
        } else if (mat == Material.EMERALD || name.contains("Pay")) {
            playSound(player, cfg().getPaySound());
            openPayMenu(player);
        } else if (name.contains("Global") || (mat == Material.GOLD_BLOCK && name.contains("Top"))) {
            playSound(player, cfg().getTopGlobalSound());
            openTopMenu(player, "global");
        } else if (name.contains("Weekly")) {
            playSound(player, cfg().getTopWeeklySound());
            openTopMenu(player, "weekly");
        } else if (name.contains("Monthly")) {
            playSound(player, cfg().getTopMonthlySound());
            openTopMenu(player, "monthly");
        } else if (name.contains("Admin") || mat == Material.COMMAND_BLOCK) {
            playSound(player, cfg().getAdminButtonSound());
            openAdminMenu(player);
        } else if (name.contains("Ores") || mat == Material.DIAMOND_ORE) {
            playSound(player, cfg().getCategorySound("minerais"));
            // Each category opens the market price menu at page 0, with an English label that
            // differs from the config key used for the sound.
            plugin.getMarketPricesGUI().openPricesMenu(player, "Ores", 0);
        } else if (name.contains("Wood") || mat == Material.OAK_LOG) {
            playSound(player, cfg().getCategorySound("bois"));
            plugin.getMarketPricesGUI().openPricesMenu(player, "Wood", 0);
        } else if (name.contains("Stones") || mat == Material.STONE) {
            playSound(player, cfg().getCategorySound("pierres"));
            plugin.getMarketPricesGUI().openPricesMenu(player, "Stones", 0);
        } else if (name.contains("Food") || mat == Material.COOKED_BEEF) {
            playSound(player, cfg().getCategorySound("nourriture"));
            plugin.getMarketPricesGUI().openPricesMenu(player, "Food", 0);
        } else if (name.contains("Equipment") || mat == Material.DIAMOND_SWORD) {
            playSound(player, cfg().getCategorySound("equipement"));
            plugin.getMarketPricesGUI().openPricesMenu(player, "Equipment", 0);
        } else if (name.contains("Redstone") || mat == Material.REDSTONE) {
            playSound(player, cfg().getCategorySound("redstone"));
            plugin.getMarketPricesGUI().openPricesMenu(player, "Redstone", 0);
        } else if (name.contains("Decorations") || mat == Material.FLOWER_POT) {
            playSound(player, cfg().getCategorySound("decorations"));
            plugin.getMarketPricesGUI().openPricesMenu(player, "Decorations", 0);
        } else if (name.contains("Magic") || mat == Material.ENCHANTING_TABLE) {
            playSound(player, cfg().getCategorySound("magie"));
            plugin.getMarketPricesGUI().openPricesMenu(player, "Magic", 0);
        } else if (name.contains("Rare") || mat == Material.NETHER_STAR) {
            playSound(player, cfg().getCategorySound("rares"));
            plugin.getMarketPricesGUI().openPricesMenu(player, "Rare", 0);
        }
    }

    private void handlePayMenuClick(Player player, String name, ItemStack clicked) {
        if (name.contains("Back")) {
            playClickSound(player);
            openMainMenu(player);
        } else if (clicked.getType() == Material.PLAYER_HEAD) {
            playClickSound(player);
            // Removing the "§e" prefix added when the head was built leaves the player name.
            // Bukkit.getPlayer returns null if that player is no longer online, and then nothing
            // happens.
            String targetName = name.replace("§e", "");
            Player target = Bukkit.getPlayer(targetName);
            if (target != null) openPayAmountMenu(player, target);
        }
    }

    private void handlePayAmountClick(Player player, String name, ItemStack clicked) {
        if (name.contains("Back")) {
            playClickSound(player);
            openPayMenu(player);
        } else if (clicked.getType() == Material.GOLD_INGOT || name.contains("All")) {
            UUID targetId = playerPayTarget.get(player.getUniqueId());
            if (targetId != null) {
                Player target = Bukkit.getPlayer(targetId);
                if (target != null) {
                    double amount;
                    if (name.contains("All")) {
                        // "All" reads the balance again at click time, so it sends whatever the
                        // balance is now, not the value printed on the button.
                        amount = plugin.getEconomyManager().getBalance(player);
                    } else {
                        // Keeps only digits from the name, so "§e500 Coins" becomes "500". The
                        // amount is then formatted as a double, giving "pay <name> 500.0".
                        String numStr = name.replaceAll("[^0-9]", "");
                        if (numStr.isEmpty()) return;
                        amount = Double.parseDouble(numStr);
                    }
                    // An amount of zero or less sends nothing and leaves the menu open.
                    if (amount > 0) {
                        playSound(player, cfg().getPayConfirmSound());
                        player.closeInventory();
                        // The transfer itself is done by the pay command, run as the player.
                        player.performCommand("pay " + target.getName() + " " + amount);
                    }
                } else {
                    // The stored recipient has gone offline, so the player is sent back to the
                    // list of players who are still online.
                    player.sendMessage("§cPlayer is no longer online.");
                    openPayMenu(player);
                }
            }
        }
    }

    private void handleAdminMenuClick(Player player, String name) {
        // The click sound plays on every click in this menu, including clicks on border panes.
        playClickSound(player);
        if (name.contains("Back")) {
            openMainMenu(player);
        } else if (name.contains("Give")) {
            openAdminPlayerMenu(player, "give");
        } else if (name.contains("Take")) {
            openAdminPlayerMenu(player, "take");
        } else if (name.contains("Set")) {
            openAdminPlayerMenu(player, "set");
        } else if (name.contains("Reset")) {
            openAdminPlayerMenu(player, "reset");
        }
    }

    private void handleAdminPlayerClick(Player player, String name, ItemStack clicked) {
        playClickSound(player);
        if (name.contains("Back")) {
            openAdminMenu(player);
        } else if (clicked.getType() == Material.PLAYER_HEAD) {
            String targetName = name.replace("§e", "");
            Player target = Bukkit.getPlayer(targetName);
            // Goes through openAdminAmountMenu, which for "reset" runs the command and closes the
            // menu instead of showing amounts.
            if (target != null) openAdminAmountMenu(player, target);
        }
    }

    private void handleAdminAmountClick(Player player, String name, ItemStack clicked) {
        if (name.contains("Back")) {
            playClickSound(player);
            String action = playerAdminAction.get(player.getUniqueId());
            // Back rebuilds the player list with the action still stored, so the admin stays in
            // the same give, take or set flow.
            openAdminPlayerMenu(player, action);
        } else if (clicked.getType() == Material.GOLD_INGOT) {
            UUID targetId = playerAdminTarget.get(player.getUniqueId());
            String action = playerAdminAction.get(player.getUniqueId());
            if (targetId != null && action != null) {
                Player target = Bukkit.getPlayer(targetId);
                if (target != null) {
                    // Amount buttons are named "§e" plus digits, so "§e100000" becomes "100000".
                    // That produces "eco give <name> 100000.0".
                    String numStr = name.replaceAll("[^0-9]", "");
                    double amount = Double.parseDouble(numStr);
                    playSound(player, cfg().getAdminConfirmSound());
                    player.closeInventory();
                    player.performCommand("eco " + action + " " + target.getName() + " " + amount);
                }
            }
        } else {
            // Clicks on anything other than Back or an amount button only play the configured
            // sound.
            playSound(player, cfg().getAdminAmountSound());
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getPlayer() instanceof Player) {
            // Only the menu key is removed. The pay and admin target and action maps keep their
            // entries after the menu closes.
            playerMenus.remove(event.getPlayer().getUniqueId());
        }
    }

    // ==================== HELPERS ====================

    private void fillBorder(Inventory inv) {
        ItemStack pane = new ItemStack(cfg().getBorderMaterial());
        ItemMeta meta = pane.getItemMeta();
        meta.displayName(text(" "));
        pane.setItemMeta(meta);

        // Fills the top row, the bottom row, and the first and last column of each middle row. For
        // 45 slots that is 0 to 8, 36 to 44, and the pairs 9/17, 18/26 and 27/35.
        for (int i = 0; i < 9; i++) inv.setItem(i, pane);
        for (int i = inv.getSize() - 9; i < inv.getSize(); i++) inv.setItem(i, pane);
        for (int i = 9; i < inv.getSize() - 9; i += 9) {
            inv.setItem(i, pane);
            inv.setItem(i + 8, pane);
        }
    }

    private ItemStack createItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(text(name));
        // An empty lore list leaves the item without lore rather than giving it an empty one.
        if (!lore.isEmpty()) {
            List<Component> loreComponents = new ArrayList<>();
            for (String line : lore) {
                loreComponents.add(text(line));
            }
            meta.lore(loreComponents);
        }
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createPlayerHead(OfflinePlayer target, String name, List<String> lore) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // The cast holds because the item was just created as a PLAYER_HEAD, which carries skull
        // meta.
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(target);
        meta.displayName(text(name));
        if (!lore.isEmpty()) {
            List<Component> loreComponents = new ArrayList<>();
            for (String line : lore) {
                loreComponents.add(text(line));
            }
            meta.lore(loreComponents);
        }
        head.setItemMeta(meta);
        return head;
    }

    private Component text(String text) {
        // Every name and lore line in this class goes through here, so "§" colour and format codes
        // in config strings become component styling.
        return LegacyComponentSerializer.legacySection().deserialize(text);
    }

    private void playOpenSound(Player player) {
        // All three sound helpers play at volume 0.5 and pitch 1.0, and do nothing when sounds are
        // disabled in the GUI config.
        if (cfg().isSoundsEnabled()) player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.5f, 1.0f);
    }

    private void playClickSound(Player player) {
        if (cfg().isSoundsEnabled()) player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    private void playSound(Player player, Sound sound) {
        // Config sounds may be null, and a null sound is skipped silently.
        if (cfg().isSoundsEnabled() && sound != null) player.playSound(player.getLocation(), sound, 0.5f, 1.0f);
    }

    /**
     * Opens the main menu.
     */
    public void openAIMenu(Player player) {
        // Delegates directly, so callers get the same menu and the same "main" key as
        // openMainMenu.
        openMainMenu(player);
    }
}
