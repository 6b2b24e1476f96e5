package fr.prilezo.myEconomy.cache;

import fr.prilezo.myEconomy.MyEconomy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.scheduler.BukkitTask;

/**
 * Remembers balances for cache.balance-ttl seconds. Expired entries read as absent and are
 * dropped by a timer every cache.cleanup-interval minutes. Safe to use from async tasks.
 */
public class BalanceCache {

    private final MyEconomy plugin;
    private final Map<UUID, Entry> entries = new ConcurrentHashMap<>();
    private final BukkitTask cleanupTask;

    public BalanceCache(final MyEconomy plugin) {
        this.plugin = plugin;
        // Minutes to ticks at 20 per second: the default 1 minute gives 1200 ticks.
        long intervalTicks = 20L * 60L * plugin.getConfigManager().getCacheCleanupInterval();
        this.cleanupTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin,
            () -> entries.values().removeIf(this::isExpired), intervalTicks, intervalTicks);
    }

    /**
     * The cached balance, or null when there is none or it is older than the time to live.
     */
    public Double get(final UUID uuid) {
        Entry entry = entries.get(uuid);
        if (entry == null || isExpired(entry)) {
            return null;
        }
        return entry.balance();
    }

    public void put(final UUID uuid, final double balance) {
        entries.put(uuid, new Entry(balance, System.currentTimeMillis()));
    }

    public void invalidate(final UUID uuid) {
        entries.remove(uuid);
    }

    public void invalidateAll() {
        entries.clear();
    }

    public void shutdown() {
        cleanupTask.cancel();
    }

    private boolean isExpired(final Entry entry) {
        // The time to live is read on each check, so a reload applies to existing entries too.
        return System.currentTimeMillis() - entry.time() > plugin.getConfigManager().getBalanceCacheTTL() * 1000L;
    }

    private record Entry(double balance, long time) {
    }
}
