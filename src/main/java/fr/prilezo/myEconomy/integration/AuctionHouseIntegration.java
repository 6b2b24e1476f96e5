/*
 * Tracks auction-house money activity in two ways: by watching clicks and closes in inventory
 * windows whose title string contains auction words, and through public record methods that
 * callers pass known amounts to. Each click stores the player's balance as a baseline in
 * pendingTransactions. The next click reports any change to market intelligence, and closing the
 * window turns the change since the last baseline into a stats entry. The record methods charge
 * configured taxes and commissions, update per-player counters held in memory, notify players and
 * audit large amounts. An optional dynamic pricing system is refilled from the auction window's
 * contents and checks proposed sale prices.
 */
package fr.prilezo.myEconomy.integration;

import fr.prilezo.myEconomy.MyEconomy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Handles integration with auction house plugins.
 * Tracks purchases, sales, and commissions.
 */
public class AuctionHouseIntegration implements Listener {

    private final MyEconomy plugin;
    /**
     * Set to true only by detectAuctionHouse. It gates the listeners and the record methods, but
     * not price validation or the register and remove helpers.
     */
    private boolean enabled;
    /**
     * Stays null unless detection found an installed, enabled auction plugin.
     */
    private Plugin auctionHousePlugin;
    /**
     * Non-null only when an auction plugin was detected and dynamic pricing was configured on at
     * construction. Every use checks it for null first.
     */
    private DynamicPricingSystem dynamicPricing;

    // Track pending auction transactions
    private final Map<UUID, Double> pendingTransactions;
    // Per player since start-up: purchases, sales, total spent, total earned
    private final Map<UUID, double[]> playerStats;

    /**
     * Both maps are created before any early return, so getPlayerStats works even when the
     * integration is off.
     */
    public AuctionHouseIntegration(MyEconomy plugin) {
        this.plugin = plugin;
        this.pendingTransactions = new HashMap<>();
        this.playerStats = new HashMap<>();
        this.enabled = false;

        // Returning here leaves enabled false, so no listener is registered and every record
        // method returns at its first check.
        if (!plugin.getConfigManager().isAuctionHouseEnabled()) {
            plugin.getLogger().info("Auction House integration disabled in configuration.");
            return;
        }

        // Detection must run before the check below because it is the only code that sets enabled.
        detectAuctionHouse();

        if (enabled) {
            plugin.getServer().getPluginManager().registerEvents(this, plugin);

            // Initialize dynamic pricing if enabled
            if (plugin.getConfigManager().isAuctionHouseDynamicPricingEnabled()) {
                // The pricing system can only be created here. Turning the config flag on later
                // leaves it null, while turning it off makes the scan and validation checks skip
                // it.
                this.dynamicPricing = new DynamicPricingSystem(plugin);
                plugin.getLogger().info("Auction House dynamic pricing system enabled!");
            }

            plugin.getLogger().info("Auction House integration enabled!");
        } else {
            plugin.getLogger().info("No compatible auction plugin detected (MyAuction, AuctionGUIPlus, AuctionHouse, etc.). Integration will not be available.");
        }
    }

    /**
     * Names are tried in array order, and the first plugin that exists and is enabled wins, so
     * later names are never looked at once one matches.
     */
    private void detectAuctionHouse() {
        String[] possibleNames = {
            "MyAuction",
            "AuctionGUIPlus",
            "AuctionHouse",
            "Auction-House",
            "zAuctionHouse",
            "auctionhouse",
            "AuctionHousePlus"
        };

        for (String name : possibleNames) {
            Plugin found = plugin.getServer().getPluginManager().getPlugin(name);
            if (found != null && found.isEnabled()) {
                auctionHousePlugin = found;
                enabled = true;
                String version = found.getPluginMeta().getVersion();
                plugin.getLogger().info("Auction plugin detected: " + found.getName() + " v" + version);
                return;
            }
        }
    }

    /**
     * Listen for inventory clicks to detect auction transactions
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Registration happens only when enabled, but the flag is checked again so the handler
        // does nothing if enabled is ever false.
        if (!enabled) {
            return;
        }

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();

        // Check if this is from an auction house
        String title = event.getView().title().toString();
        // Matches substrings of the title's string form. "Auction House" and "Enchères" already
        // contain "Auction" and "Enchère", and "AH" matches anywhere in the string. The scan runs
        // before the transaction check on every matching click.
        if (title.contains("Auction") || title.contains("Enchère") ||
            title.contains("Auction House") || title.contains("AuctionGUI") ||
            title.contains("AH") || title.contains("Enchères")) {

            // Scan for items to update dynamic pricing if enabled
            scanAuctionHouseItems(event.getView().getTopInventory());

            // Handle the transaction
            handleAuctionTransaction(player, event);
        }
    }

    private void scanAuctionHouseItems(Inventory inventory) {
        // Returns when no pricing system exists or when the config flag has since been turned off.
        if (dynamicPricing == null || !plugin.getConfigManager().isAuctionHouseDynamicPricingEnabled()) {
            return;
        }

        // Reset supply count before rescanning
        dynamicPricing.resetCache();

        // Scan all items in inventory
        for (int i = 0; i < inventory.getSize(); i++) {
            // Supply is cleared right before this loop, so the counts describe only the current
            // top inventory and not earlier windows.
            ItemStack item = inventory.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                // Assume 1 stack per 64 items
                int stackCount = (int) Math.ceil((double) item.getAmount() / 64);
                // The ceiling makes amounts 1 to 64 count as one stack, 65 as two and 130 as
                // three. The result is zero only for an amount of zero or less, which this raises
                // to one.
                if (stackCount == 0) {
                    stackCount = 1;
                }

                dynamicPricing.registerItemForSale(item, stackCount);
            }
        }
    }

    /**
     * Listen for inventory close to finalize auction transactions
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!enabled) {
            return;
        }

        if (!(event.getPlayer() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Check if this was an auction house
        String title = event.getView().title().toString();
        // Rescanning on close leaves the pricing data matching the last contents the player saw.
        if (title.contains("Auction") || title.contains("Enchère") ||
            title.contains("Auction House") || title.contains("AuctionGUI") ||
            title.contains("AH") || title.contains("Enchères")) {

            // Scan for items to update dynamic pricing
            scanAuctionHouseItems(event.getView().getTopInventory());
        }

        // Process pending transactions
        if (pendingTransactions.containsKey(playerId)) {
            // Removing the entry here means the next auction session starts without a baseline.
            // The amount is the balance change since that baseline, ignored at one cent or less.
            double amount = plugin.getEconomyManager().getBalance(player) - pendingTransactions.remove(playerId);
            // Example: a baseline of 100.00 and a balance of 100.005 is ignored, while a balance
            // of 250.00 records +150.00. A positive amount means the player gained money.
            if (Math.abs(amount) <= 0.01) {
                return;
            }

            plugin.getStatsManager().recordTransaction(playerId, amount, "auction-house");

            // Log if large transaction
            if (Math.abs(amount) >= plugin.getConfigManager().getLargeTransactionThreshold()) {
                // The large-amount audit here uses the absolute change and skips the
                // log-large-transactions config check that the record methods apply. It also has
                // no counterparty.
                plugin.getAuditLogger().logTransaction(
                    "AUCTION_HOUSE",
                    playerId,
                    null,
                    amount,
                    "Auction House transaction"
                );
            }
        }
    }

    /**
     * Handle auction house transaction detection
     */
    private void handleAuctionTransaction(Player player, InventoryClickEvent event) {
        // Detect balance change
        double currentBalance = plugin.getEconomyManager().getBalance(player);

        // Compare with the balance stored on the previous click
        UUID playerId = player.getUniqueId();
        // The first click of a session has no baseline, so it only stores one below.
        if (pendingTransactions.containsKey(playerId)) {
            double previousBalance = pendingTransactions.get(playerId);
            // Example: a previous balance of 500 and a current one of 650 give +150, recorded as
            // an auction-sale of 150. The change happened between the previous click and this one,
            // but it is attached to the item clicked now.
            double difference = currentBalance - previousBalance;

            if (Math.abs(difference) > 0.01) { // Detected a transaction
                // Check if we should learn from this transaction
                ItemStack clickedItem = event.getCurrentItem();
                if (clickedItem != null && clickedItem.getType() != Material.AIR) {
                    if (plugin.getMarketIntelligence() != null &&
                        plugin.getConfigManager().isMarketLearningTrackAuctionHouse()) {

                        // Quantity is the clicked stack's amount, not a count derived from the
                        // money change.
                        int quantity = clickedItem.getAmount();
                        String transactionType = difference > 0 ? "auction-sale" : "auction-purchase";

                        plugin.getMarketIntelligence().recordTransaction(
                            clickedItem.getType(),
                            Math.abs(difference),
                            quantity,
                            transactionType
                        );
                    }
                }
            }
        }

        // Stored on every matching click, change or not. It becomes the baseline for the next
        // click and for the close handler.
        pendingTransactions.put(playerId, currentBalance);
    }

    /**
     * Record an auction purchase manually (can be called via API or integration)
     */
    public void recordPurchase(Player buyer, Player seller, ItemStack item, double amount) {
        // Market learning runs before delegating, so it happens even when the integration is
        // disabled or transaction tracking is off.
        if (item != null && item.getType() != Material.AIR) {
            if (plugin.getMarketIntelligence() != null &&
                plugin.getConfigManager().isMarketLearningTrackAuctionHouse()) {
                plugin.getMarketIntelligence().recordTransaction(
                    item.getType(),
                    amount,
                    item.getAmount(),
                    "auction-purchase"
                );
            }
        }

        recordPurchase(buyer, seller, amount);
    }

    /**
     * Record an auction purchase manually (can be called via API or integration)
     */
    public void recordPurchase(Player buyer, Player seller, double amount) {
        // Both the detection result and the tracking config must allow it. Otherwise nothing is
        // charged, counted or sent.
        if (!enabled || !plugin.getConfigManager().isAuctionHouseTrackTransactions()) {
            return;
        }

        double purchaseTax = 0;
        double saleTax = 0;
        double commission = 0;
        // Stays equal to the full amount when taxes are off, so the seller is credited the whole
        // price in stats.
        double netAmountForSeller = amount;

        // Apply taxes if enabled
        if (plugin.getConfigManager().isAuctionHouseApplyTaxes()) {
            // Purchase tax deducted from buyer
            purchaseTax = amount * plugin.getConfigManager().getAuctionHousePurchaseTaxPercentage();
            // Percentages are multiplied in directly, so they act as fractions: 0.05 on an amount
            // of 200 removes 10 from the buyer. The price itself is not moved by this method, only
            // the taxes.
            if (purchaseTax > 0) {
                plugin.getEconomyManager().removeBalance(buyer.getUniqueId(), purchaseTax);
            }

            // Sale tax + commission deducted from seller
            saleTax = amount * plugin.getConfigManager().getAuctionHouseSaleTaxPercentage();
            commission = amount * plugin.getConfigManager().getAuctionHouseCommissionPercentage();
            // Example: amount 200, sale tax 0.02 and commission 0.03 give 4 + 6 = 10 deducted and
            // a net of 190.
            netAmountForSeller = amount - saleTax - commission;

            // Deduct from seller
            if (seller != null && (saleTax > 0 || commission > 0)) {
                // Runs only with a known seller. With a null seller, tax and commission are still
                // computed and show up in logs and net figures, but no account is charged.
                double totalDeduction = saleTax + commission;
                plugin.getEconomyManager().removeBalance(seller.getUniqueId(), totalDeduction);
            }
        }

        // Record transactions
        plugin.getStatsManager().recordTransaction(buyer.getUniqueId(), amount + purchaseTax, "auction-purchase");
        // The buyer's spent total includes the purchase tax, 200 + 10 = 210 in the example above.
        addPlayerStat(buyer.getUniqueId(), 0, amount + purchaseTax);
        if (seller != null) {
            plugin.getStatsManager().recordTransaction(seller.getUniqueId(), netAmountForSeller, "auction-sale");
            // The seller's earned total uses the net amount, 190 in the example.
            addPlayerStat(seller.getUniqueId(), 1, netAmountForSeller);
        }

        // Send notifications
        if (plugin.getConfigManager().isAuctionHouseSendNotifications()) {
            // The buyer's notice shows the pre-tax price. A null seller is shown under a fixed
            // name.
            plugin.getNotificationManager().sendTransactionSuccess(buyer, "AH Purchase", amount,
                seller != null ? seller.getName() : "Auction House");

            if (seller != null) {
                if (plugin.getConfigManager().isNotifyAuctionSale()) {
                    plugin.getNotificationManager().sendTransactionSuccess(seller, "AH Sale", netAmountForSeller, buyer.getName());
                }

                // Send tax information if applicable
                if (saleTax > 0 || commission > 0) {
                    // All three values are rounded to two decimals only for display, and the
                    // stored figures keep full precision.
                    Map<String, String> taxPlaceholders = new HashMap<>();
                    taxPlaceholders.put("tax", String.format("%.2f", saleTax));
                    taxPlaceholders.put("commission", String.format("%.2f", commission));
                    taxPlaceholders.put("net", String.format("%.2f", netAmountForSeller));
                    seller.sendMessage(plugin.getLanguageManager().getMessage("auction-sale-tax-info", taxPlaceholders));
                }
            }
        }

        // Log transaction
        if (plugin.getConfigManager().isAuctionHouseLogLargeTransactions() &&
            amount >= plugin.getConfigManager().getLargeTransactionThreshold()) {

            String details = "Auction House purchase";
            if (saleTax > 0 || commission > 0) {
                details += String.format(" (Tax: %.2f, Commission: %.2f)", saleTax, commission);
            }

            // Both the threshold test and the logged amount use the pre-tax price, not what the
            // buyer paid or the seller kept.
            plugin.getAuditLogger().logTransaction(
                "AUCTION_HOUSE",
                buyer.getUniqueId(),
                seller != null ? seller.getUniqueId() : null,
                amount,
                details
            );
        }
    }

    /**
     * Record an auction sale manually (can be called via API or integration)
     */
    public void recordSale(Player seller, ItemStack item, double amount) {
        // As with the purchase overload, market learning happens before the enabled and tracking
        // checks in the delegate.
        if (item != null && item.getType() != Material.AIR) {
            if (plugin.getMarketIntelligence() != null &&
                plugin.getConfigManager().isMarketLearningTrackAuctionHouse()) {
                plugin.getMarketIntelligence().recordTransaction(
                    item.getType(),
                    amount,
                    item.getAmount(),
                    "auction-sale"
                );
            }
        }

        recordSale(seller, amount);
    }

    /**
     * Record an auction sale manually (can be called via API or integration)
     */
    public void recordSale(Player seller, double amount) {
        // The seller must be non-null, since its id is read whether or not taxes apply.
        if (!enabled || !plugin.getConfigManager().isAuctionHouseTrackTransactions()) {
            return;
        }

        double saleTax = 0;
        double commission = 0;
        double netAmount = amount;

        // Apply taxes if enabled
        if (plugin.getConfigManager().isAuctionHouseApplyTaxes()) {
            saleTax = amount * plugin.getConfigManager().getAuctionHouseSaleTaxPercentage();
            commission = amount * plugin.getConfigManager().getAuctionHouseCommissionPercentage();
            netAmount = amount - saleTax - commission;

            // Deduct taxes from seller
            double totalDeduction = saleTax + commission;
            if (totalDeduction > 0) {
                // Tax and commission are taken straight from the seller's balance. Example: amount
                // 100 at 0.02 and 0.03 removes 5 and leaves a net of 95.
                plugin.getEconomyManager().removeBalance(seller.getUniqueId(), totalDeduction);
            }
        }

        plugin.getStatsManager().recordTransaction(seller.getUniqueId(), netAmount, "auction-sale");
        // The earned total grows by the net amount, not the listed price.
        addPlayerStat(seller.getUniqueId(), 1, netAmount);

        // Send notifications
        if (plugin.getConfigManager().isAuctionHouseSendNotifications()) {
            if (plugin.getConfigManager().isNotifyAuctionSale()) {
                // The counterparty name is passed as null because this overload has no buyer.
                plugin.getNotificationManager().sendTransactionSuccess(seller, "AH Sale", netAmount, null);
            }

            // Send tax information if applicable
            if (saleTax > 0 || commission > 0) {
                Map<String, String> taxPlaceholders = new HashMap<>();
                taxPlaceholders.put("tax", String.format("%.2f", saleTax));
                taxPlaceholders.put("commission", String.format("%.2f", commission));
                taxPlaceholders.put("net", String.format("%.2f", netAmount));
                seller.sendMessage(plugin.getLanguageManager().getMessage("auction-sale-tax-info", taxPlaceholders));
            }
        }

        // Log transaction
        if (plugin.getConfigManager().isAuctionHouseLogLargeTransactions() &&
            amount >= plugin.getConfigManager().getLargeTransactionThreshold()) {

            String details = "Auction House sale";
            if (saleTax > 0 || commission > 0) {
                // Unlike the purchase log, the sale details also carry the net amount.
                details += String.format(" (Tax: %.2f, Commission: %.2f, Net: %.2f)", saleTax, commission, netAmount);
            }

            plugin.getAuditLogger().logTransaction(
                "AUCTION_HOUSE",
                seller.getUniqueId(),
                null,
                amount,
                details
            );
        }
    }

    /**
     * Record an auction purchase (without seller info)
     */
    public void recordPurchase(Player buyer, double amount) {
        // Without a seller, only the buyer-side purchase tax can apply.
        if (!enabled || !plugin.getConfigManager().isAuctionHouseTrackTransactions()) {
            return;
        }

        double purchaseTax = 0;
        double totalAmount = amount;

        // Apply purchase tax if enabled
        if (plugin.getConfigManager().isAuctionHouseApplyTaxes()) {
            purchaseTax = amount * plugin.getConfigManager().getAuctionHousePurchaseTaxPercentage();
            if (purchaseTax > 0) {
                plugin.getEconomyManager().removeBalance(buyer.getUniqueId(), purchaseTax);
                // The total grows only when the computed tax is positive. Otherwise it stays equal
                // to the amount.
                totalAmount = amount + purchaseTax;
            }
        }

        plugin.getStatsManager().recordTransaction(buyer.getUniqueId(), totalAmount, "auction-purchase");
        addPlayerStat(buyer.getUniqueId(), 0, totalAmount);

        // Send notifications
        if (plugin.getConfigManager().isAuctionHouseSendNotifications()) {
            // The notice shows the pre-tax amount. The total with tax goes out in the separate
            // message below.
            plugin.getNotificationManager().sendTransactionSuccess(buyer, "AH Purchase", amount, "Auction House");

            // Send tax information if applicable
            if (purchaseTax > 0) {
                Map<String, String> taxPlaceholders = new HashMap<>();
                taxPlaceholders.put("tax", String.format("%.2f", purchaseTax));
                taxPlaceholders.put("total", String.format("%.2f", totalAmount));
                // Uses a purchase-specific message key with "tax" and "total" placeholders, not
                // the seller's tax and commission keys.
                buyer.sendMessage(plugin.getLanguageManager().getMessage("auction-purchase-tax-info", taxPlaceholders));
            }
        }

        // Log transaction
        if (plugin.getConfigManager().isAuctionHouseLogLargeTransactions() &&
            amount >= plugin.getConfigManager().getLargeTransactionThreshold()) {

            String details = "Auction House purchase";
            if (purchaseTax > 0) {
                details += String.format(" (Tax: %.2f)", purchaseTax);
            }

            plugin.getAuditLogger().logTransaction(
                "AUCTION_HOUSE",
                buyer.getUniqueId(),
                null,
                amount,
                details
            );
        }
    }

    /**
     * Get auction house statistics for a player
     */
    public AuctionHouseStats getPlayerStats(UUID playerId) {
        // Counts and totals recorded since start-up; a player with none gets zeros
        double[] stats = playerStats.getOrDefault(playerId, new double[4]);
        // The default array from getOrDefault is not stored, so looking up an unknown player adds
        // no entry. Counts are cast back from double to int.
        return new AuctionHouseStats((int) stats[0], (int) stats[1], stats[2], stats[3]);
    }

    /**
     * Counts one purchase (kind 0) or sale (kind 1) and adds its amount to the matching total
     */
    private void addPlayerStat(UUID playerId, int kind, double amount) {
        // Layout: index 0 counts purchases, 1 counts sales, 2 holds total spent and 3 total
        // earned. Kind 0 therefore writes 0 and 2, and kind 1 writes 1 and 3. Example: two sales
        // netting 190 and 50 leave stats[1] = 2 and stats[3] = 240.
        double[] stats = playerStats.computeIfAbsent(playerId, k -> new double[4]);
        stats[kind]++;
        stats[kind + 2] += amount;
    }

    /**
     * Auction house statistics container
     */
    public static class AuctionHouseStats {
        /**
         * Immutable snapshot of one player's counters at the time getPlayerStats was called.
         */
        private final int purchases;
        private final int sales;
        private final double totalSpent;
        private final double totalEarned;

        public AuctionHouseStats(int purchases, int sales, double totalSpent, double totalEarned) {
            this.purchases = purchases;
            this.sales = sales;
            this.totalSpent = totalSpent;
            this.totalEarned = totalEarned;
        }

        public int getPurchases() { return purchases; }
        public int getSales() { return sales; }
        public double getTotalSpent() { return totalSpent; }
        public double getTotalEarned() { return totalEarned; }
        /**
         * Example: earned 240 and spent 210 give 30. The result is negative when a player spent
         * more than they earned.
         */
        public double getNetProfit() { return totalEarned - totalSpent; }
    }

    /**
     * Check if auction house integration is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Get the detected auction house plugin
     */
    public Plugin getAuctionHousePlugin() {
        // Null when no auction plugin was found or when detection never ran because the config
        // disabled it.
        return auctionHousePlugin;
    }

    /**
     * Get the dynamic pricing system
     */
    public DynamicPricingSystem getDynamicPricing() {
        // May be null, so callers must check it before use.
        return dynamicPricing;
    }

    /**
     * Validate a sale price against dynamic pricing
     * @param player The player selling
     * @param item The item being sold
     * @param proposedPrice Proposed sale price
     * @param stackCount Number of stacks being offered
     * @return false if the price is too high and overpriced sales are blocked, true otherwise
     */
    public boolean validateSalePrice(Player player, ItemStack item, double proposedPrice, int stackCount) {
        // With no pricing system or the flag off, every price passes and no message is sent.
        if (dynamicPricing == null || !plugin.getConfigManager().isAuctionHouseDynamicPricingEnabled()) {
            return true;
        }

        DynamicPricingSystem.PriceValidationResult result = dynamicPricing.validatePrice(item, proposedPrice, stackCount);

        if (!result.isAcceptable()) {
            // Send warning message
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("suggested", String.format("%.2f", result.getSuggestedPrice()));
            placeholders.put("proposed", String.format("%.2f", proposedPrice));
            // Shows the current supply count for the item's type, as filled by the latest scan or
            // the register and remove calls.
            placeholders.put("supply", String.valueOf(dynamicPricing.getSupplyCount(item.getType())));
            placeholders.put("max", String.format("%.2f", result.getMaxPrice()));

            player.sendMessage(plugin.getLanguageManager().getMessage("auction-price-too-high", placeholders));

            // The warning is sent either way. The price is rejected only when blocking overpriced
            // sales is configured, and otherwise it passes after the warning.
            return !plugin.getConfigManager().isAuctionHouseBlockOverpricedSales();
        } else if (Math.abs(proposedPrice - result.getSuggestedPrice()) > 0.01) {
            // Price is acceptable but not optimal
            Map<String, String> placeholders = new HashMap<>();
            // Reached for acceptable prices more than 0.01 away from the suggestion, whether above
            // or below. Example: a suggestion of 10.00 with a proposal of 10.005 sends nothing,
            // while 12.00 sends this hint.
            placeholders.put("suggested", String.format("%.2f", result.getSuggestedPrice()));
            placeholders.put("supply", String.valueOf(dynamicPricing.getSupplyCount(item.getType())));

            player.sendMessage(plugin.getLanguageManager().getMessage("auction-price-suggestion", placeholders));
        }

        return true;
    }

    /**
     * Register an item in the auction house for supply tracking
     */
    public void registerItemForSale(ItemStack item, int stackCount) {
        // Does nothing without a pricing system. It does not check enabled, so it works whenever
        // the pricing system exists.
        if (dynamicPricing != null) {
            dynamicPricing.registerItemForSale(item, stackCount);
        }
    }

    /**
     * Remove an item from auction house for supply tracking
     */
    public void removeItemFromSale(ItemStack item, int stackCount) {
        // Like registration, this is a no-op when dynamic pricing was never created.
        if (dynamicPricing != null) {
            dynamicPricing.removeItemFromSale(item, stackCount);
        }
    }
}
