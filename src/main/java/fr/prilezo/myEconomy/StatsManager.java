/*
 * Keeps per-player economy statistics (total earned, total spent and a transaction count) and, on
 * SQL backends, a log of single transactions. Each public method reads the configured database
 * type and routes to one of two stores. The SQL path goes through the plugin's DatabaseManager.
 * The YAML path uses stats.yml, which is loaded once at construction and rewritten after every
 * recorded transaction. Callers pass a UUID, an amount and a type word: "earned" and "received"
 * feed the earned total, "spent" and "sent" feed the spent total, and every recorded call adds one
 * to the count. Errors are logged and turned into zeros or empty results rather than thrown.
 */
package fr.prilezo.myEconomy;

import fr.prilezo.myEconomy.database.DatabaseManager;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class StatsManager {

    private final MyEconomy plugin;
    /**
     * statsFile and statsConfig are set up for every backend, but only the YAML paths read or
     * write them; statsConfig is the in-memory copy that saveStats writes back.
     */
    private File statsFile;
    private FileConfiguration statsConfig;

    public StatsManager(MyEconomy plugin) {
        this.plugin = plugin;
        setupStatsFile();
    }

    /**
     * Creates an empty stats.yml in the plugin data folder on first run. If creation fails, the
     * error is logged and loading still goes ahead, so statsConfig is always assigned.
     */
    private void setupStatsFile() {
        statsFile = new File(plugin.getDataFolder(), "stats.yml");
        if (!statsFile.exists()) {
            try {
                statsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Unable to create stats.yml file");
                e.printStackTrace();
            }
        }
        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
    }

    public void recordTransaction(UUID uuid, double amount, String type) {
        // The type is lower-cased before comparing, so "MySQL" or "SQLITE" choose the SQL path.
        // Any other value, including an unrecognised one, falls through to YAML.
        String dbType = plugin.getConfigManager().getDatabaseType().toLowerCase();

        if (dbType.equals("mysql") || dbType.equals("sqlite")) {
            recordTransactionSQL(uuid, amount, type);
        } else {
            recordTransactionYAML(uuid, amount, type);
        }
    }

    /**
     * Keys live under stats.<uuid>. and missing keys read as 0, so a player's first call creates
     * them. Example: earned 10 then spent 4 leave total_earned 10, total_spent 4 and
     * transactions_count 2. A type outside the four known words changes neither total but still
     * adds to the count.
     */
    private void recordTransactionYAML(UUID uuid, double amount, String type) {
        String path = "stats." + uuid.toString() + ".";

        if (type.equals("earned") || type.equals("received")) {
            double current = statsConfig.getDouble(path + "total_earned", 0.0);
            statsConfig.set(path + "total_earned", current + amount);
        } else if (type.equals("spent") || type.equals("sent")) {
            double current = statsConfig.getDouble(path + "total_spent", 0.0);
            statsConfig.set(path + "total_spent", current + amount);
        }

        int count = statsConfig.getInt(path + "transactions_count", 0);
        statsConfig.set(path + "transactions_count", count + 1);

        // Saving after each call keeps stats.yml in step with memory, at the cost of one full file
        // write per transaction.
        saveStats();
    }

    private void recordTransactionSQL(UUID uuid, double amount, String type) {
        DatabaseManager db = plugin.getDatabaseManager();
        // With no connection the transaction is dropped without notice, and neither the stats nor
        // the transactions table is written.
        if (!db.isConnected()) return;

        boolean sqlite = plugin.getConfigManager().getDatabaseType().equalsIgnoreCase("sqlite");

        try (Connection conn = db.getConnection()) {
            // Both forms are upserts that rely on uuid being a unique key in stats. A new row
            // starts with transactions_count 1, and an existing row adds the new amounts to its
            // totals. SQLite reads the new values back through excluded, so it binds three
            // parameters; the MySQL form repeats them as parameters 4 and 5.
            String updateStats = sqlite
                    ? "INSERT INTO stats (uuid, total_earned, total_spent, transactions_count) " +
                    "VALUES (?, ?, ?, 1) " +
                    "ON CONFLICT(uuid) DO UPDATE SET " +
                    "total_earned = total_earned + excluded.total_earned, " +
                    "total_spent = total_spent + excluded.total_spent, " +
                    "transactions_count = transactions_count + 1"
                    : "INSERT INTO stats (uuid, total_earned, total_spent, transactions_count) " +
                    "VALUES (?, ?, ?, 1) " +
                    "ON DUPLICATE KEY UPDATE " +
                    "total_earned = total_earned + ?, " +
                    "total_spent = total_spent + ?, " +
                    "transactions_count = transactions_count + 1";

            try (PreparedStatement stmt = conn.prepareStatement(updateStats)) {
                // For a known type only one of earned and spent is non-zero. For example, "sent"
                // with amount 25 binds earned 0 and spent 25. An unknown type binds 0 for both, so
                // only the count moves.
                double earned = (type.equals("earned") || type.equals("received")) ? amount : 0;
                double spent = (type.equals("spent") || type.equals("sent")) ? amount : 0;

                stmt.setString(1, uuid.toString());
                stmt.setDouble(2, earned);
                stmt.setDouble(3, spent);

                if (!sqlite) {
                    stmt.setDouble(4, earned);
                    stmt.setDouble(5, spent);
                }

                stmt.executeUpdate();
            }

            // Each call also appends one history row on the same connection, stamped with the
            // current time in epoch milliseconds.
            String insertTransaction = "INSERT INTO transactions (from_uuid, to_uuid, amount, type, timestamp) VALUES (?, ?, ?, ?, ?)";

            try (PreparedStatement stmt = conn.prepareStatement(insertTransaction)) {
                // Only the player's own side is filled. Outgoing types put the UUID in from_uuid;
                // every other type, including "earned" and unknown ones, puts it in to_uuid and
                // leaves from_uuid null.
                if (type.equals("sent") || type.equals("spent")) {
                    stmt.setString(1, uuid.toString());
                    stmt.setString(2, null);
                } else {
                    stmt.setString(1, null);
                    stmt.setString(2, uuid.toString());
                }

                stmt.setDouble(3, amount);
                stmt.setString(4, type);
                stmt.setLong(5, System.currentTimeMillis());
                stmt.executeUpdate();
            }

        } catch (SQLException e) {
            // SQL errors are logged and swallowed, so callers cannot tell a failed recording from
            // a successful one.
            plugin.getLogger().severe("Error recording MySQL stats: " + e.getMessage());
        }
    }

    /**
     * Uses the same backend choice as recordTransaction, so reads come from the store that writes
     * went to.
     */
    public PlayerStats getStats(UUID uuid) {
        String dbType = plugin.getConfigManager().getDatabaseType().toLowerCase();

        if (dbType.equals("mysql") || dbType.equals("sqlite")) {
            return getStatsSQL(uuid);
        } else {
            return getStatsYAML(uuid);
        }
    }

    private PlayerStats getStatsYAML(UUID uuid) {
        String path = "stats." + uuid.toString() + ".";
        // A player with no YAML entry gets 0, 0 and 0.
        return new PlayerStats(
                statsConfig.getDouble(path + "total_earned", 0.0),
                statsConfig.getDouble(path + "total_spent", 0.0),
                statsConfig.getInt(path + "transactions_count", 0)
        );
    }

    private PlayerStats getStatsSQL(UUID uuid) {
        DatabaseManager db = plugin.getDatabaseManager();
        // A lost connection, a missing row and an SQL error all yield the same zeroed PlayerStats,
        // so this never returns null.
        if (!db.isConnected()) return new PlayerStats(0, 0, 0);

        try (Connection conn = db.getConnection()) {
            String sql = "SELECT total_earned, total_spent, transactions_count FROM stats WHERE uuid = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());

                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return new PlayerStats(
                                rs.getDouble("total_earned"),
                                rs.getDouble("total_spent"),
                                rs.getInt("transactions_count")
                        );
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error retrieving MySQL stats: " + e.getMessage());
        }

        return new PlayerStats(0, 0, 0);
    }

    /**
     * An IOException is logged rather than thrown, which leaves the in-memory values ahead of the
     * file until the next successful save.
     */
    private void saveStats() {
        try {
            statsConfig.save(statsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Unable to save stats.yml");
            e.printStackTrace();
        }
    }

    /**
     * Immutable snapshot of one player's totals, as returned by getStats.
     */
    public static class PlayerStats {
        private final double totalEarned;
        private final double totalSpent;
        private final int transactionsCount;

        public PlayerStats(double totalEarned, double totalSpent, int transactionsCount) {
            this.totalEarned = totalEarned;
            this.totalSpent = totalSpent;
            this.transactionsCount = transactionsCount;
        }

        public double getTotalEarned() {
            return totalEarned;
        }

        public double getTotalSpent() {
            return totalSpent;
        }

        public int getTransactionsCount() {
            return transactionsCount;
        }
    }

    /**
     * Adds earned and spent over all players. A transfer of 50 is recorded as "sent" for one
     * player and "received" for the other, so it adds 100 here.
     */
    public double getTotalTransactionsValue() {
        double total = 0.0;
        String dbType = plugin.getConfigManager().getDatabaseType().toLowerCase();

        if (dbType.equals("mysql") || dbType.equals("sqlite")) {
            DatabaseManager db = plugin.getDatabaseManager();
            if (db.isConnected()) {
                try (Connection conn = db.getConnection()) {
                    // SUM over an empty table gives SQL NULL, which getDouble reads as 0, so an
                    // empty table yields 0.0.
                    String sql = "SELECT SUM(total_earned + total_spent) as total FROM stats";
                    try (PreparedStatement stmt = conn.prepareStatement(sql);
                         ResultSet rs = stmt.executeQuery()) {
                        if (rs.next()) {
                            total = rs.getDouble("total");
                        }
                    }
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error calculating GDP: " + e.getMessage());
                }
            }
        } else {
            // getKeys(false) lists only the direct children of stats, which are the per-UUID
            // sections written by recordTransactionYAML.
            if (statsConfig.getConfigurationSection("stats") != null) {
                for (String key : statsConfig.getConfigurationSection("stats").getKeys(false)) {
                    String path = "stats." + key + ".";
                    total += statsConfig.getDouble(path + "total_earned", 0.0);
                    total += statsConfig.getDouble(path + "total_spent", 0.0);
                }
            }
        }

        return total;
    }

    /**
     * Only SQL backends keep a history, so YAML storage gets an empty list. Rows come newest
     * first, at most limit of them, and match the player on either side.
     */
    public List<TransactionRecord> getPlayerTransactions(UUID uuid, int limit) {
        List<TransactionRecord> result = new ArrayList<>();

        // Matches only mysql or sqlite; getDatabaseType has already lower-cased the type.
        if (!plugin.getConfigManager().getDatabaseType().equals("mysql") &&
                !plugin.getConfigManager().getDatabaseType().equals("sqlite")) {
            return result;
        }

        DatabaseManager db = plugin.getDatabaseManager();
        if (!db.isConnected()) return result;

        try (Connection conn = db.getConnection()) {
            String sql = "SELECT from_uuid, to_uuid, amount, type, timestamp FROM transactions " +
                    "WHERE from_uuid = ? OR to_uuid = ? ORDER BY timestamp DESC LIMIT ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                String uuidStr = uuid.toString();
                stmt.setString(1, uuidStr);
                stmt.setString(2, uuidStr);
                stmt.setInt(3, limit);

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        String fromUuid = rs.getString("from_uuid");
                        String toUuid = rs.getString("to_uuid");
                        double amount = rs.getDouble("amount");
                        String type = rs.getString("type");
                        long timestamp = rs.getLong("timestamp");

                        // to_uuid holds the player only on non-outgoing rows. A "received" or
                        // "earned" row is therefore incoming, while a "sent" or "spent" row, whose
                        // to_uuid is null, is not.
                        boolean isIncoming = uuidStr.equals(toUuid);

                        result.add(new TransactionRecord(fromUuid, toUuid, amount, type, timestamp, isIncoming));
                    }
                }
            }
        } catch (SQLException e) {
            // Rows read before an error stay in the returned list.
            plugin.getLogger().severe("Error getting player transactions: " + e.getMessage());
        }

        return result;
    }

    /**
     * One row of the transactions table. Either fromUuid or toUuid may be null, because recording
     * fills only the player's own side; timestamp is in epoch milliseconds.
     */
    public static class TransactionRecord {
        private final String fromUuid;
        private final String toUuid;
        private final double amount;
        private final String type;
        private final long timestamp;
        private final boolean incoming;

        public TransactionRecord(String fromUuid, String toUuid, double amount, String type, long timestamp, boolean incoming) {
            this.fromUuid = fromUuid;
            this.toUuid = toUuid;
            this.amount = amount;
            this.type = type;
            this.timestamp = timestamp;
            this.incoming = incoming;
        }

        public String getFromUuid() { return fromUuid; }

        public String getToUuid() { return toUuid; }

        public double getAmount() { return amount; }

        public String getType() { return type; }

        public long getTimestamp() { return timestamp; }

        public boolean isIncoming() { return incoming; }
    }

    /**
     * Sums transactions_count over all players. A transfer adds 2 here, one for each side.
     */
    public int getTotalTransactionsCount() {
        int total = 0;
        String dbType = plugin.getConfigManager().getDatabaseType().toLowerCase();

        if (dbType.equals("mysql") || dbType.equals("sqlite")) {
            DatabaseManager db = plugin.getDatabaseManager();
            if (db.isConnected()) {
                try (Connection conn = db.getConnection()) {
                    // getInt reads the NULL sum from an empty table as 0.
                    String sql = "SELECT SUM(transactions_count) as total FROM stats";
                    try (PreparedStatement stmt = conn.prepareStatement(sql);
                         ResultSet rs = stmt.executeQuery()) {
                        if (rs.next()) {
                            total = rs.getInt("total");
                        }
                    }
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error calculating transaction count: " + e.getMessage());
                }
            }
        } else {
            if (statsConfig.getConfigurationSection("stats") != null) {
                for (String key : statsConfig.getConfigurationSection("stats").getKeys(false)) {
                    String path = "stats." + key + ".";
                    total += statsConfig.getInt(path + "transactions_count", 0);
                }
            }
        }

        return total;
    }
}
