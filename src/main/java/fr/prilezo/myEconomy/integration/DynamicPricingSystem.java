/*
 * Keeps a per-material count of stacks on sale and turns it into a suggested stack price and a
 * price ceiling for listings. Callers feed the count in one of three ways: by replacing it
 * wholesale, by scanning an inventory, or by adding and removing stacks one listing at a time.
 * calculateSuggestedPrice prefers the learned market price when market intelligence is present and
 * learning is enabled. Otherwise it interpolates between a fixed plentiful price and a fixed
 * scarce price. validatePrice compares a proposed price against that suggestion times a configured
 * multiplier. While the auction house is enabled, an asynchronous timer prunes non-positive counts
 * from the shared supply map.
 */
package fr.prilezo.myEconomy.integration;

import fr.prilezo.myEconomy.MyEconomy;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class DynamicPricingSystem {
    private final MyEconomy plugin;
    /**
     * Material to number of stacks on sale; a concurrent map because the asynchronous clean-up
     * task edits it alongside the calls made from other threads.
     */
    private final Map<Material, Integer> itemSupplyCache;
    /**
     * Price per stack when supply is high; the matching scarce prices go in rarePrices. Both maps
     * are filled only in the constructor.
     */
    private final Map<Material, Double> basePrices;
    private final Map<Material, Double> rarePrices;

    public DynamicPricingSystem(MyEconomy plugin) {
        this.plugin = plugin;
        this.itemSupplyCache = new ConcurrentHashMap<>();
        this.basePrices = new HashMap<>();
        this.rarePrices = new HashMap<>();

        initializeDefaultPrices();
        startCacheUpdateTask();
    }

    private void initializeDefaultPrices() {
        basePrices.put(Material.OAK_LOG, 3.0);
        basePrices.put(Material.BIRCH_LOG, 3.0);
        basePrices.put(Material.SPRUCE_LOG, 3.0);
        basePrices.put(Material.JUNGLE_LOG, 3.0);
        basePrices.put(Material.ACACIA_LOG, 3.0);
        basePrices.put(Material.DARK_OAK_LOG, 3.0);

        basePrices.put(Material.COBBLESTONE, 2.0);
        basePrices.put(Material.STONE, 2.5);
        basePrices.put(Material.IRON_INGOT, 10.0);
        basePrices.put(Material.GOLD_INGOT, 15.0);
        basePrices.put(Material.DIAMOND, 50.0);
        basePrices.put(Material.EMERALD, 30.0);
        basePrices.put(Material.COAL, 1.5);

        basePrices.put(Material.WHEAT, 1.0);
        basePrices.put(Material.CARROT, 1.0);
        basePrices.put(Material.POTATO, 1.0);

        rarePrices.put(Material.OAK_LOG, 40.0);
        rarePrices.put(Material.BIRCH_LOG, 40.0);
        rarePrices.put(Material.SPRUCE_LOG, 40.0);
        rarePrices.put(Material.JUNGLE_LOG, 40.0);
        rarePrices.put(Material.ACACIA_LOG, 40.0);
        rarePrices.put(Material.DARK_OAK_LOG, 40.0);

        rarePrices.put(Material.COBBLESTONE, 30.0);
        rarePrices.put(Material.STONE, 35.0);
        rarePrices.put(Material.IRON_INGOT, 100.0);
        rarePrices.put(Material.GOLD_INGOT, 150.0);
        rarePrices.put(Material.DIAMOND, 500.0);
        rarePrices.put(Material.EMERALD, 300.0);
        rarePrices.put(Material.COAL, 20.0);

        rarePrices.put(Material.WHEAT, 15.0);
        rarePrices.put(Material.CARROT, 15.0);
        rarePrices.put(Material.POTATO, 15.0);
    }

    /**
     * Replaces every count with the given map, so a material missing from supplyData ends with
     * zero supply.
     */
    public void updateSupplyCache(Map<Material, Integer> supplyData) {
        itemSupplyCache.clear();
        itemSupplyCache.putAll(supplyData);
    }

    public void resetCache() {
        itemSupplyCache.clear();
    }

    public void registerItemForSale(ItemStack item, int stackCount) {
        if (item == null || item.getType() == Material.AIR) return;

        Material material = item.getType();
        // Adds to any count already held, so registering 2 stacks then 3 stacks of the same
        // material leaves 5.
        itemSupplyCache.put(material, itemSupplyCache.getOrDefault(material, 0) + stackCount);
    }

    public void scanInventory(Inventory inventory) {
        // Clears first, so the scan replaces the supply picture rather than adding on top of
        // earlier listings.
        resetCache();

        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;

            // Rounds up to whole stacks; a slot holding 10 items gives ceil(10/64.0) = 1, and one
            // holding 64 gives 1.
            int stackCount = (int) Math.ceil(item.getAmount() / 64.0);
            // Only an amount of zero or less reaches this, and it still counts as one stack.
            if (stackCount == 0) stackCount = 1;

            registerItemForSale(item, stackCount);
        }
    }

    public void removeItemFromSale(ItemStack item, int stackCount) {
        if (item == null || item.getType() == Material.AIR) return;

        Material material = item.getType();
        int current = itemSupplyCache.getOrDefault(material, 0);
        // Clamps at zero and drops the entry rather than keeping a zero, so removing 5 of 3 stacks
        // removes the material entirely.
        int newValue = Math.max(0, current - stackCount);

        if (newValue == 0) {
            itemSupplyCache.remove(material);
        } else {
            itemSupplyCache.put(material, newValue);
        }
    }

    public double calculateSuggestedPrice(ItemStack item, int stackCount) {
        if (item == null || item.getType() == Material.AIR) return 0.0;

        Material material = item.getType();
        // Supply is counted across all listings of this material; the stackCount argument does not
        // enter the calculation.
        int totalSupply = itemSupplyCache.getOrDefault(material, 0);

        // The learned market price is used only when it is positive; otherwise control falls
        // through to the fixed price tables below.
        if (plugin.getMarketIntelligence() != null &&
            plugin.getConfigManager().isMarketLearningEnabled()) {
            double marketPrice = plugin.getMarketIntelligence().getPricePerItem(material);
            if (marketPrice > 0) {
                // The market figure is per item, so it is scaled to a 64-item stack.
                double marketPricePerStack = marketPrice * 64.0;

                int highSupplyThreshold = plugin.getConfigManager().getAuctionHouseHighSupplyThreshold();
                int lowSupplyThreshold = plugin.getConfigManager().getAuctionHouseLowSupplyThreshold();

                // Plenty of supply gives 80% of the market stack price, scarce supply gives 130%,
                // and anything between gets the plain market price.
                if (totalSupply >= highSupplyThreshold) {
                    return marketPricePerStack * 0.8;
                } else if (totalSupply <= lowSupplyThreshold) {
                    return marketPricePerStack * 1.3;
                } else {
                    return marketPricePerStack;
                }
            }
        }

        // Materials missing from the tables fall back to 5.0 when plentiful and 50.0 when scarce.
        double basePrice = basePrices.getOrDefault(material, 5.0);
        double rarePrice = rarePrices.getOrDefault(material, 50.0);

        int highSupplyThreshold = plugin.getConfigManager().getAuctionHouseHighSupplyThreshold();
        int lowSupplyThreshold = plugin.getConfigManager().getAuctionHouseLowSupplyThreshold();

        double suggestedPrice;
        if (totalSupply >= highSupplyThreshold) {
            suggestedPrice = basePrice;
        } else if (totalSupply <= lowSupplyThreshold) {
            suggestedPrice = rarePrice;
        } else {
            // Linear step from the scarce price down to the plentiful one. For oak logs with low
            // 10, high 50 and supply 30, the ratio is 20/40 = 0.5, giving 40 - 37 × 0.5 = 21.5.
            double ratio = (double)(totalSupply - lowSupplyThreshold) / (highSupplyThreshold - lowSupplyThreshold);
            suggestedPrice = rarePrice - (rarePrice - basePrice) * ratio;
        }

        return suggestedPrice;
    }

    public PriceValidationResult validatePrice(ItemStack item, double proposedPrice, int stackCount) {
        if (item == null || item.getType() == Material.AIR) {
            return new PriceValidationResult(false, 0.0, 0.0, "Invalid item");
        }

        double suggestedPrice = calculateSuggestedPrice(item, stackCount);
        // The ceiling is the suggestion times the configured multiplier; the check accepts a price
        // exactly equal to it.
        double maxAcceptablePrice = suggestedPrice * plugin.getConfigManager().getAuctionHouseMaxPriceMultiplier();

        boolean isAcceptable = proposedPrice <= maxAcceptablePrice;
        String reason = isAcceptable ? "Acceptable price" :
            String.format("Price too high. Suggested price: %.2f (supply: %d stacks)",
                suggestedPrice, itemSupplyCache.getOrDefault(item.getType(), 0));

        return new PriceValidationResult(isAcceptable, suggestedPrice, maxAcceptablePrice, reason);
    }

    public int getSupplyCount(Material material) {
        return itemSupplyCache.getOrDefault(material, 0);
    }

    public Map<Material, Integer> getAllSupplyData() {
        // Returns a separate HashMap, so later changes to the cache do not show through the
        // returned map.
        return new HashMap<>(itemSupplyCache);
    }

    private void startCacheUpdateTask() {
        if (!plugin.getConfigManager().isAuctionHouseEnabled()) return;

        int updateInterval = plugin.getConfigManager().getAuctionHousePriceUpdateInterval();

        // Bukkit runs 20 ticks a second, so the period of 20 × 60 × updateInterval ticks reads the
        // interval in minutes; the first run starts with no delay.
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            cleanupCache();
        }, 0L, 20L * 60 * updateInterval);
    }

    private void cleanupCache() {
        // Drops zero or negative counts, which registerItemForSale can leave behind when it is
        // given a non-positive stackCount.
        itemSupplyCache.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    /**
     * Immutable outcome of validatePrice. For an invalid item, both prices are 0.0 and acceptable
     * is false.
     */
    public static class PriceValidationResult {
        private final boolean acceptable;
        private final double suggestedPrice;
        private final double maxPrice;
        private final String reason;

        public PriceValidationResult(boolean acceptable, double suggestedPrice, double maxPrice, String reason) {
            this.acceptable = acceptable;
            this.suggestedPrice = suggestedPrice;
            this.maxPrice = maxPrice;
            this.reason = reason;
        }

        public boolean isAcceptable() {
            return acceptable;
        }

        public double getSuggestedPrice() {
            return suggestedPrice;
        }

        public double getMaxPrice() {
            return maxPrice;
        }

        public String getReason() {
            return reason;
        }
    }

    public double getBasePrice(Material material) {
        // Gives 0.0 for unlisted materials, unlike the 5.0 fallback used when suggesting a price.
        return basePrices.getOrDefault(material, 0.0);
    }
}
