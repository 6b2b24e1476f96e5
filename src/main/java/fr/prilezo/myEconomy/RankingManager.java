/*
 * Keeps weekly and monthly balance snapshots in the database and pays configured rewards to the
 * top three of each period. The constructor starts an asynchronous timer that calls
 * updateRankings, which, for MySQL or SQLite, copies every balance into weekly_rankings and
 * monthly_rankings tagged with the current period's start, then runs checkAndDistributeRewards.
 * That check compares the period starts with those remembered in rankings.yml and triggers the
 * weekly or monthly pay-out, which credits balances through the economy manager and notifies
 * players in game and through the Discord webhook. The remaining public methods read top lists
 * from the economy manager.
 */
package fr.prilezo.myEconomy;

import fr.prilezo.myEconomy.database.DatabaseManager;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class RankingManager {
    
    private final MyEconomy plugin;
    private BukkitTask rankingTask;
    
    public RankingManager(MyEconomy plugin) {
        this.plugin = plugin;
        startRankingUpdates();
    }
    
    private void startRankingUpdates() {
        // Minutes become ticks at 20 per second, so 15 minutes gives 20 × 60 × 15 = 18000 ticks;
        // the first update runs at once, and every run is off the main thread.
        int intervalMinutes = plugin.getConfigManager().getWeeklyRankingUpdateInterval();
        
        // Update rankings periodically
        rankingTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(
            plugin,
            this::updateRankings,
            0,
            20L * 60L * intervalMinutes
        );
    }
    
    /**
     * Updates rankings in the database
     */
    public void updateRankings() {
        // Compared in lower case, so MYSQL and MySQL both match; any other type skips the snapshot
        // but still checks rewards.
        String dbType = plugin.getConfigManager().getDatabaseType().toLowerCase();
        
        if (dbType.equals("mysql") || dbType.equals("sqlite")) {
            updateRankingsSQL();
        }
        
        // Check if we need to distribute rewards
        checkAndDistributeRewards();
    }
    
    private void updateRankingsSQL() {
        DatabaseManager db = plugin.getDatabaseManager();
        if (!db.isConnected()) return;
        
        // Selects the upsert form: SQLite's INSERT OR REPLACE or MySQL's ON DUPLICATE KEY UPDATE,
        // both of which overwrite the row when an insert collides with a unique key.
        boolean sqlite = plugin.getConfigManager().getDatabaseType().equalsIgnoreCase("sqlite");
        
        // The connection is closed when the block ends; an SQLException is logged as severe and
        // not rethrown, so a failed snapshot never stops the reward check that follows.
        try (Connection conn = db.getConnection()) {
            // Update weekly rankings
            if (plugin.getConfigManager().isWeeklyRankingEnabled()) {
                // Each run copies every row of balances with this same start value, so within one
                // week the stored balances are refreshed on every run.
                long weekStart = getWeekStartTimestamp();
                String sql = sqlite ?
                    "INSERT OR REPLACE INTO weekly_rankings (uuid, balance, week_start) " +
                    "SELECT uuid, balance, ? FROM balances" :
                    "INSERT INTO weekly_rankings (uuid, balance, week_start) " +
                    "SELECT uuid, balance, ? FROM balances " +
                    "ON DUPLICATE KEY UPDATE balance = VALUES(balance), week_start = VALUES(week_start)";
                
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setLong(1, weekStart);
                    stmt.executeUpdate();
                }
            }
            
            // Update monthly rankings
            if (plugin.getConfigManager().isMonthlyRankingEnabled()) {
                long monthStart = getMonthStartTimestamp();
                String sql = sqlite ?
                    "INSERT OR REPLACE INTO monthly_rankings (uuid, balance, month_start) " +
                    "SELECT uuid, balance, ? FROM balances" :
                    "INSERT INTO monthly_rankings (uuid, balance, month_start) " +
                    "SELECT uuid, balance, ? FROM balances " +
                    "ON DUPLICATE KEY UPDATE balance = VALUES(balance), month_start = VALUES(month_start)";
                
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setLong(1, monthStart);
                    stmt.executeUpdate();
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error updating rankings: " + e.getMessage());
        }
    }
    
    private long getWeekStartTimestamp() {
        LocalDate now = LocalDate.now();
        // The configured day must be an English day name in any case, such as monday; anything
        // else makes valueOf throw IllegalArgumentException.
        DayOfWeek resetDay = DayOfWeek.valueOf(plugin.getConfigManager().getWeeklyResetDay().toUpperCase());
        // previousOrSame picks today when today is the reset day, otherwise the latest earlier
        // one; with reset day MONDAY on a Thursday it goes back three days.
        LocalDate weekStart = now.with(TemporalAdjusters.previousOrSame(resetDay));
        return weekStart.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
    
    private long getMonthStartTimestamp() {
        LocalDate now = LocalDate.now();
        int resetDay = plugin.getConfigManager().getMonthlyResetDay();
        // Clamps the reset day to the month's length, so a reset day of 31 in a 30-day month falls
        // on the 30th; a reset day below 1 makes withDayOfMonth throw.
        LocalDate monthStart = now.withDayOfMonth(Math.min(resetDay, now.lengthOfMonth()));
        
        // Reset day not reached yet this month: use the previous month's reset day, clamped to its length
        if (now.getDayOfMonth() < monthStart.getDayOfMonth()) {
            // With reset day 15 on the 10th this gives last month's 15th; with reset day 31 on the
            // 10th, after a 28-day month, it gives that month's 28th.
            LocalDate previousMonth = now.minusMonths(1);
            monthStart = previousMonth.withDayOfMonth(Math.min(resetDay, previousMonth.lengthOfMonth()));
        }
        
        return monthStart.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
    
    /**
     * Pays the weekly and monthly rewards once when a new period has begun since the last
     * pay-out. The start of the period last paid is kept as epoch milliseconds under "weekly" and
     * "monthly" in rankings.yml, and saved before paying, so a restart does not pay twice. With
     * nothing stored yet, the current periods are only remembered.
     */
    private void checkAndDistributeRewards() {
        File file = new File(plugin.getDataFolder(), "rankings.yml");
        // A missing or unreadable file loads as empty, so both keys then fall back to the current
        // period starts and nothing is paid.
        YamlConfiguration paid = YamlConfiguration.loadConfiguration(file);
        long weekStart = getWeekStartTimestamp();
        long monthStart = getMonthStartTimestamp();
        // The stored start is earlier only once a period boundary has passed; a stored start from
        // last Monday against this Monday's start gives true, equal values give false.
        boolean newWeek = paid.getLong("weekly", weekStart) < weekStart;
        boolean newMonth = paid.getLong("monthly", monthStart) < monthStart;
        
        // Both keys are rewritten with the current starts on every run, paid or not, so later runs
        // in the same period find them equal.
        paid.set("weekly", weekStart);
        paid.set("monthly", monthStart);
        try {
            paid.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Unable to save rankings.yml: " + e.getMessage());
            // Returning here skips paying for this run; the file still holds the older start, so
            // the pay-out is tried again on the next run.
            return;
        }
        
        if (newWeek) distributeWeeklyRewards();
        if (newMonth) distributeMonthlyRewards();
    }
    
    /**
     * Distributes weekly rewards to top 3
     */
    public void distributeWeeklyRewards() {
        // Checked after the new week has already been stored, so a week that ends while rewards
        // are disabled is never paid later.
        if (!plugin.getConfigManager().isWeeklyRewardsEnabled()) return;
        
        // Position counts entries in the map's iteration order, so that order has to run from the
        // highest balance down.
        Map<UUID, Double> top = plugin.getEconomyManager().getTopBalances(3, "weekly");
        int position = 1;
        
        for (Map.Entry<UUID, Double> entry : top.entrySet()) {
            double reward = plugin.getConfigManager().getWeeklyReward(position);
            // A zero or negative configured reward skips this entry, but position still advances,
            // so the next entry gets the reward for the next place.
            if (reward > 0.0) {
                plugin.getEconomyManager().addBalance(entry.getKey(), reward);
                
                OfflinePlayer player = Bukkit.getOfflinePlayer(entry.getKey());
                String playerName = player.getName();
                // The in-game message and notification reach only online players, while the
                // Discord message goes out whenever a name is known, online or not.
                if (player.isOnline()) {
                    Player onlinePlayer = player.getPlayer();
                    
                    Map<String, String> rewardPlaceholders = new HashMap<>();
                    // Two decimals, so a reward of 150 shows as 150.00.
                    rewardPlaceholders.put("amount", String.format("%.2f", reward));
                    rewardPlaceholders.put("position", String.valueOf(position));
                    rewardPlaceholders.put("coins", plugin.getConfigManager().getCurrencyPlural());
                    onlinePlayer.sendMessage(plugin.getLanguageManager().getMessage("ranking-weekly-reward", rewardPlaceholders));
                    plugin.getNotificationManager().sendRankingReward(onlinePlayer, position, reward, "weekly");
                }
                
                if (playerName != null) {
                    plugin.getDiscordWebhook().sendRankingReward(playerName, position, reward, "weekly");
                }
            }
            position++;
        }
    }
    
    /**
     * Distributes monthly rewards to top 3
     */
    public void distributeMonthlyRewards() {
        // Mirrors the weekly pay-out with the monthly settings, message key and ranking data.
        if (!plugin.getConfigManager().isMonthlyRewardsEnabled()) return;
        
        Map<UUID, Double> top = plugin.getEconomyManager().getTopBalances(3, "monthly");
        int position = 1;
        
        for (Map.Entry<UUID, Double> entry : top.entrySet()) {
            double reward = plugin.getConfigManager().getMonthlyReward(position);
            if (reward > 0.0) {
                plugin.getEconomyManager().addBalance(entry.getKey(), reward);
                
                OfflinePlayer player = Bukkit.getOfflinePlayer(entry.getKey());
                String playerName = player.getName();
                if (player.isOnline()) {
                    Player onlinePlayer = player.getPlayer();
                    
                    Map<String, String> rewardPlaceholders = new HashMap<>();
                    rewardPlaceholders.put("amount", String.format("%.2f", reward));
                    rewardPlaceholders.put("position", String.valueOf(position));
                    rewardPlaceholders.put("coins", plugin.getConfigManager().getCurrencyPlural());
                    onlinePlayer.sendMessage(plugin.getLanguageManager().getMessage("ranking-monthly-reward", rewardPlaceholders));
                    plugin.getNotificationManager().sendRankingReward(onlinePlayer, position, reward, "monthly");
                }
                
                if (playerName != null) {
                    plugin.getDiscordWebhook().sendRankingReward(playerName, position, reward, "monthly");
                }
            }
            position++;
        }
    }
    
    /**
     * Stops the ranking task
     */
    public void shutdown() {
        if (rankingTask != null) {
            // Stops future runs of the update timer.
            rankingTask.cancel();
        }
    }
    
    // ========== API Methods ==========
    
    /**
     * Get top balances
     */
    public List<Map.Entry<UUID, Double>> getTopBalances(int limit) {
        Map<UUID, Double> top = plugin.getEconomyManager().getTopBalances(limit);
        // Copies the entries into a list in the map's iteration order; unlike the two methods
        // below, no period name is passed.
        return new ArrayList<>(top.entrySet());
    }
    
    /**
     * Get weekly top
     */
    public List<Map.Entry<UUID, Double>> getWeeklyTop(int limit) {
        // The monthly variant below differs only in the period name passed to the economy manager.
        Map<UUID, Double> top = plugin.getEconomyManager().getTopBalances(limit, "weekly");
        return new ArrayList<>(top.entrySet());
    }
    
    /**
     * Get monthly top
     */
    public List<Map.Entry<UUID, Double>> getMonthlyTop(int limit) {
        Map<UUID, Double> top = plugin.getEconomyManager().getTopBalances(limit, "monthly");
        return new ArrayList<>(top.entrySet());
    }
}
