/*
 * Rate-limits player transactions and holds one pending confirmation per player for large
 * payments, all in memory and keyed by player UUID. canMakeTransaction only reads the history;
 * recordTransaction must be called after a transaction goes through, because only it adds the
 * timestamps that the checks compare against. An amount that passes requiresConfirmation is parked
 * with addPendingConfirmation and consumed once by getPendingConfirmation, while
 * cleanupExpiredConfirmations drops stale entries when run periodically.
 */
package fr.prilezo.myEconomy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class SecurityManager {
    
    private final MyEconomy plugin;
    /**
     * Timestamps of recorded transactions, pruned to the last minute only inside
     * canMakeTransaction.
     */
    private final Map<UUID, List<Long>> transactionTimestamps;
    private final Map<UUID, Long> lastTransactionTime;
    private final Map<UUID, PendingTransaction> pendingConfirmations;
    private static final long CONFIRMATION_EXPIRY_MS = 60000L;
    
    public SecurityManager(MyEconomy plugin) {
        this.plugin = plugin;
        this.transactionTimestamps = new ConcurrentHashMap<>();
        this.lastTransactionTime = new ConcurrentHashMap<>();
        this.pendingConfirmations = new ConcurrentHashMap<>();
    }
    
    /**
     * Checks if a player can perform a transaction (anti-spam)
     * @return true if transaction is allowed, false otherwise
     */
    public boolean canMakeTransaction(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        
        // Check cooldown between transactions
        if (lastTransactionTime.containsKey(uuid)) {
            long lastTime = lastTransactionTime.get(uuid);
            // Configured in seconds; a cooldown of 2 gives 2000 ms, so an attempt 1500 ms after
            // the last recorded one is refused and logged.
            int cooldown = plugin.getConfigManager().getTransactionCooldown() * 1000; // Convert to ms
            
            if (now - lastTime < cooldown) {
                plugin.getAuditLogger().logSuspiciousActivity(uuid, "TRANSACTION_COOLDOWN_VIOLATION", 
                    "Transaction attempt too fast");
                return false;
            }
        }
        
        // Check max transactions per minute
        List<Long> timestamps = transactionTimestamps.getOrDefault(uuid, new ArrayList<>());
        // A player with no history gets a fresh list that is not stored, while an existing list is
        // pruned in place, so stale entries leave the map here.
        long oneMinuteAgo = now - 60000;
        
        // Remove old timestamps
        timestamps.removeIf(time -> time < oneMinuteAgo);
        
        int maxTransactions = plugin.getConfigManager().getMaxTransactionsPerMinute();
        // With a limit of 5 and five transactions in the last 60 seconds, a sixth is refused;
        // refused attempts are not recorded, so they neither extend the cooldown nor count toward
        // the limit.
        if (timestamps.size() >= maxTransactions) {
            plugin.getAuditLogger().logSuspiciousActivity(uuid, "TRANSACTION_LIMIT_EXCEEDED", 
                "Too many transactions in one minute: " + timestamps.size());
            return false;
        }
        
        return true;
    }
    
    /**
     * Records a transaction for anti-spam tracking
     */
    public void recordTransaction(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        
        // Appends without pruning; entries older than a minute are removed the next time
        // canMakeTransaction runs for this player.
        transactionTimestamps.computeIfAbsent(uuid, k -> new ArrayList<>()).add(now);
        lastTransactionTime.put(uuid, now);
    }
    
    /**
     * Checks if a transaction requires confirmation
     */
    public boolean requiresConfirmation(double amount) {
        // Inclusive: with a threshold of 1000, an amount of exactly 1000 needs confirmation.
        return amount >= plugin.getConfigManager().getPayConfirmationThreshold();
    }
    
    /**
     * Adds a pending confirmation for a transaction
     */
    public void addPendingConfirmation(Player player, PendingTransaction transaction) {
        // Replaces any earlier pending transaction for the same player.
        pendingConfirmations.put(player.getUniqueId(), transaction);
    }
    
    /**
     * Gets a pending confirmation
     */
    public PendingTransaction getPendingConfirmation(Player player) {
        // Removing before the expiry check makes each pending transaction usable once; a second
        // call returns null, and an expired one is logged and discarded.
        PendingTransaction pending = pendingConfirmations.remove(player.getUniqueId());
        if (pending != null && pending.isExpired()) {
            plugin.getAuditLogger().logSuspiciousActivity(player.getUniqueId(), "CONFIRMATION_EXPIRED", 
                "Transaction confirmation expired");
            return null;
        }
        return pending;
    }
    
    /**
     * Clears a pending confirmation
     */
    public void clearPendingConfirmation(Player player) {
        pendingConfirmations.remove(player.getUniqueId());
    }
    
    /**
     * Cleans up expired confirmations (call periodically)
     */
    public void cleanupExpiredConfirmations() {
        // Only expired entries go; others stay until fetched or cleared.
        pendingConfirmations.entrySet().removeIf(entry -> entry.getValue().isExpired());
    }
    
    /**
     * Nested class for pending transactions
     */
    public static class PendingTransaction {
        private final UUID target;
        private final double amount;
        private final long createdAt;
        
        public PendingTransaction(UUID target, double amount) {
            this.target = target;
            this.amount = amount;
            // Expiry is measured from construction, not from when the transaction is added to the
            // manager.
            this.createdAt = System.currentTimeMillis();
        }
        
        public UUID getTarget() {
            return target;
        }
        
        public double getAmount() {
            return amount;
        }
        
        public long getCreatedAt() {
            return createdAt;
        }
        
        /**
         * Strictly greater than 60000 ms, so an entry exactly 60 seconds old is not yet expired.
         */
        public boolean isExpired() {
            // Confirmation expires after 60 seconds
            return System.currentTimeMillis() - createdAt > CONFIRMATION_EXPIRY_MS;
        }
    }
}
