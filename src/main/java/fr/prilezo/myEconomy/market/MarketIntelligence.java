/*
 * Learns market prices from recorded trades so that other code can price items from real activity.
 * Each trade is stored as a per-item price in a capped history list for its material. Statistics
 * such as averages, median and spread are computed from the trades inside the configured time
 * window and cached for up to a minute. Recording a trade drops that material's cached statistics.
 * An asynchronous timer deletes trades older than twice the window and removes materials with
 * nothing left. Each method that changes or reads the history holds the instance lock.
 */
package fr.prilezo.myEconomy.market;

import fr.prilezo.myEconomy.MyEconomy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;

public class MarketIntelligence {
    private final MyEconomy plugin;
    /**
     * Each list holds at most 1000 entries and is a synchronized list, since the clean-up task
     * removes items from it on another thread.
     */
    private final Map<Material, List<TransactionData>> transactionHistory;
    private final Map<Material, MarketStats> marketStats;
    /**
     * One timestamp shared by all materials, refreshed whenever any material's statistics are
     * recomputed.
     */
    private long lastStatsUpdate;
    /**
     * In milliseconds, matching System.currentTimeMillis.
     */
    private static final long STATS_UPDATE_INTERVAL = 60000;

    public MarketIntelligence(MyEconomy plugin) {
        this.plugin = plugin;
        this.transactionHistory = new ConcurrentHashMap<>();
        this.marketStats = new ConcurrentHashMap<>();
        this.lastStatsUpdate = 0;
        startCleanupTask();
    }

    // Synchronized, as are getMarketStats and the clean-up task, which prunes and removes lists
    // off the main thread.
    public synchronized void recordTransaction(Material material, double price, int quantity, String transactionType) {
        // Non-positive price or quantity is rejected, which also keeps the division below away
        // from zero.
        if (material == null || material == Material.AIR || price <= 0 || quantity <= 0) return;

        // Stores the unit price: 64 sold for 128 records 2.0 per item.
        double pricePerItem = price / quantity;
        transactionHistory.computeIfAbsent(material, k -> Collections.synchronizedList(new ArrayList<>()))
            .add(new TransactionData(pricePerItem, quantity, transactionType, System.currentTimeMillis()));

        // Forces the next getMarketStats call for this material to recompute and include the new
        // trade.
        marketStats.remove(material);

        List<TransactionData> history = transactionHistory.get(material);
        // Sorting newest-first and then cutting everything after index 1000 keeps only the 1000
        // most recent trades.
        if (history.size() > 1000) {
            history.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
            history.subList(1000, history.size()).clear();
        }
    }

    public double getMarketPrice(Material material, int quantity) {
        MarketStats stats = getMarketStats(material);
        // No history, or no trade inside the window, gives 0.0, which tells the caller there is no
        // market price.
        if (stats == null || stats.averagePrice <= 0) {
            return 0.0;
        }
        return stats.weightedAveragePrice * quantity;
    }

    public double getPricePerItem(Material material) {
        MarketStats stats = getMarketStats(material);
        if (stats == null || stats.averagePrice <= 0) {
            return 0.0;
        }
        return stats.weightedAveragePrice;
    }

    public synchronized MarketStats getMarketStats(Material material) {
        long now = System.currentTimeMillis();

        // A cached entry is reused only if the shared timestamp is under a minute old. Recomputing
        // another material refreshes it, so an entry can outlive its own minute.
        if (marketStats.containsKey(material) && (now - lastStatsUpdate) < STATS_UPDATE_INTERVAL) {
            return marketStats.get(material);
        }

        List<TransactionData> history = transactionHistory.get(material);
        if (history == null || history.isEmpty()) {
            return null;
        }

        // Subtracted from a millisecond clock, so the configured window is taken in milliseconds.
        long timeWindow = plugin.getConfigManager().getMarketLearningTimeWindow();
        long cutoffTime = now - timeWindow;

        List<TransactionData> recentTransactions = new ArrayList<>();
        for (TransactionData data : history) {
            if (data.timestamp >= cutoffTime) {
                recentTransactions.add(data);
            }
        }

        // Trades exist but all fall outside the window; nothing is cached in that case.
        if (recentTransactions.isEmpty()) {
            return null;
        }

        MarketStats stats = calculateStats(recentTransactions);
        marketStats.put(material, stats);
        lastStatsUpdate = now;

        return stats;
    }

    private MarketStats calculateStats(List<TransactionData> transactions) {
        if (transactions.isEmpty()) {
            return null;
        }

        List<Double> prices = new ArrayList<>();
        double totalValue = 0;
        int totalQuantity = 0;

        for (TransactionData data : transactions) {
            prices.add(data.pricePerItem);
            totalValue += data.pricePerItem * data.quantity;
            totalQuantity += data.quantity;
        }

        Collections.sort(prices);

        double averagePrice = prices.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        // Weights by quantity. Trades of 10 items at 1.0 and 1 item at 10.0 average 5.5 but weight
        // to 20/11 ≈ 1.82.
        double weightedAveragePrice = totalQuantity > 0 ? totalValue / totalQuantity : averagePrice;

        // Takes the element at size/2 of the sorted list, which is the upper middle value when the
        // count is even: [1, 2, 3, 4] gives 3.
        double medianPrice = prices.get(prices.size() / 2);

        double minPrice = prices.get(0);
        double maxPrice = prices.get(prices.size() - 1);

        // Population variance, dividing by the count; its square root is stored as volatility.
        double variance = prices.stream()
            .mapToDouble(p -> Math.pow(p - averagePrice, 2))
            .average()
            .orElse(0.0);
        double standardDeviation = Math.sqrt(variance);

        return new MarketStats(
            averagePrice,
            weightedAveragePrice,
            medianPrice,
            minPrice,
            maxPrice,
            standardDeviation,
            transactions.size(),
            totalQuantity
        );
    }

    public Set<Material> getTrackedMaterials() {
        return new HashSet<>(transactionHistory.keySet());
    }

    private void startCleanupTask() {
        long cleanupInterval = plugin.getConfigManager().getMarketLearningCleanupInterval();

        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // Keeps twice the statistics window, so trades fall out of the statistics before they
            // are deleted; the timer period multiplies the configured interval by 20 ticks,
            // reading it in seconds.
            long cutoffTime = System.currentTimeMillis() - (plugin.getConfigManager().getMarketLearningTimeWindow() * 2);

            synchronized (this) {
                for (Map.Entry<Material, List<TransactionData>> entry : transactionHistory.entrySet()) {
                    entry.getValue().removeIf(data -> data.timestamp < cutoffTime);

                    if (entry.getValue().isEmpty()) {
                        // Removing from a ConcurrentHashMap while iterating over its entry set
                        // does not throw, and the cached statistics for that material go with the
                        // history.
                        transactionHistory.remove(entry.getKey());
                        marketStats.remove(entry.getKey());
                    }
                }
            }
        }, 0L, cleanupInterval * 20L);
    }

    public static class TransactionData {
        public final double pricePerItem;
        public final int quantity;
        public final String transactionType;
        public final long timestamp;

        public TransactionData(double pricePerItem, int quantity, String transactionType, long timestamp) {
            this.pricePerItem = pricePerItem;
            this.quantity = quantity;
            this.transactionType = transactionType;
            this.timestamp = timestamp;
        }
    }

    public static class MarketStats {
        public final double averagePrice;
        public final double weightedAveragePrice;
        public final double medianPrice;
        public final double minPrice;
        public final double maxPrice;
        public final double volatility;
        public final int transactionCount;
        public final int totalVolume;

        public MarketStats(double averagePrice, double weightedAveragePrice, double medianPrice,
                         double minPrice, double maxPrice, double volatility,
                         int transactionCount, int totalVolume) {
            this.averagePrice = averagePrice;
            this.weightedAveragePrice = weightedAveragePrice;
            this.medianPrice = medianPrice;
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;
            this.volatility = volatility;
            this.transactionCount = transactionCount;
            this.totalVolume = totalVolume;
        }

        public double getConfidencePrice() {
            // When the standard deviation exceeds half the mean, the median is returned because it
            // resists outliers. With a mean of 10 and volatility 6, the median is returned rather
            // than the weighted average.
            if (volatility > averagePrice * 0.5) {
                return medianPrice;
            }
            return weightedAveragePrice;
        }
    }
}
