/*
 * Stores each player's balance in one of three backends, chosen once in the constructor:
 * balances.yml, or a balances table through the plugin's DatabaseManager when the configured MySQL
 * or SQLite driver is present. Every read goes through a BalanceCache: getBalance fills the cache,
 * and setBalance invalidates the entry before writing and puts it back only after a successful
 * write. addBalance, removeBalance and transfer read and then write under the instance lock, which
 * setBalance also takes, so synchronized callers cannot interleave. A repeating server task grants
 * the starting balance to online players who have no stored entry. Rankings and bulk admin
 * operations read the whole backend and then apply setBalance to each player.
 */
package fr.prilezo.myEconomy;

import fr.prilezo.myEconomy.cache.BalanceCache;
import fr.prilezo.myEconomy.database.DatabaseManager;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Exactly one backend is active for the life of the object; no method switches between them after
 * construction.
 */
public class EconomyManager {

    private final MyEconomy plugin;
    private final BalanceCache balanceCache;
    /**
     * Set only in YAML mode, so it stays null whenever useMySQL or useSQLite is true; every use is
     * guarded by that check.
     */
    private File dataFile;
    private FileConfiguration dataConfig;
    /**
     * At most one of these flags is true, because the configured type string can equal only one of
     * the two names. Both false means YAML.
     */
    private boolean useMySQL;
    private boolean useSQLite;

    public EconomyManager(final MyEconomy plugin) {
        this.plugin = plugin;
        this.balanceCache = new BalanceCache(plugin);

        // Déterminer le type de base de données depuis la config
        String dbType = plugin.getConfigManager().getDatabaseType().toLowerCase();
        // Any other type, such as the default "yaml" or an unknown name, leaves both flags false
        // and falls through to YAML below.
        boolean mysqlConfigured = dbType.equals("mysql");
        boolean sqliteConfigured = dbType.equals("sqlite");

        // Vérifier si les drivers sont disponibles
        boolean mysqlAvailable = plugin.getDatabaseManager().isMySQLAvailable();
        boolean sqliteAvailable = plugin.getDatabaseManager().isSQLiteAvailable();

        // Fallback automatique si driver non disponible
        this.useMySQL = mysqlConfigured && mysqlAvailable;
        this.useSQLite = sqliteConfigured && sqliteAvailable;

        // Déterminer le système de stockage final
        if (mysqlConfigured && !mysqlAvailable) {
            plugin.getLogger().warning("MySQL configured but driver not available. Fallback to YAML.");
            setupDataFile();
        } else if (sqliteConfigured && !sqliteAvailable) {
            plugin.getLogger().warning("SQLite configured but driver not available. Fallback to YAML.");
            setupDataFile();
        } else if (!useMySQL && !useSQLite) {
            setupDataFile();
        } else {
            // Reached only when one SQL flag is true, so connect is never called in YAML mode.
            plugin.getDatabaseManager().connect();
        }

        // Giver l'argent de départ aux nouveaux joueurs (vérification périodique)
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            plugin.getServer().getOnlinePlayers().forEach(player -> {
                // A player who has spent down to 0 is not granted again, because once setBalance
                // has written an entry, hasStoredBalance answers true. The grant writes that entry
                // even when the configured amount is 0 or clamped to 0, so each player is granted
                // at most once per entry.
                if (getBalance(player) == 0.0 && !hasPlayedBefore(player)) {
                    double startingBalance = plugin.getConfigManager().getStartingBalance();
                    setBalance(player, startingBalance);
                    String welcome = plugin.getConfigManager().getWelcomeMessage();
                    // Example: "&aWelcome" is sent as "§aWelcome". No message is sent when the
                    // grant is 0, even though the entry is still written.
                    if (!welcome.isEmpty() && startingBalance > 0) player.sendMessage(welcome.replace('&', '§'));
                }
            });
        }, 0L, 1200L); // Toutes les minutes
    }

    // A stored balance, even 0, means the player has had an account here, so a broke player is not
    // taken for a new one.
    private boolean hasPlayedBefore(Player player) {
        return getBalance(player) > 0 || plugin.getStatsManager().getStats(player.getUniqueId()).getTransactionsCount() > 0
                || hasStoredBalance(player.getUniqueId());
    }

    // Looks up the player's own entry. A failed lookup answers false, as for a player with none.
    private boolean hasStoredBalance(final UUID uuid) {
        if (!useMySQL && !useSQLite) {
            // contains tells a stored 0 apart from a missing key, which getBalance cannot do
            // because it also returns 0.0 for a missing key.
            return dataConfig.contains("balances." + uuid.toString());
        }
        DatabaseManager db = plugin.getDatabaseManager();
        if (!db.isConnected()) return false;

        try (Connection conn = db.getConnection();
             PreparedStatement stmt = conn.prepareStatement("SELECT 1 FROM balances WHERE uuid = ?")) {
            stmt.setString(1, uuid.toString());
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error checking stored balance: " + e.getMessage());
            return false;
        }
    }

    private void setupDataFile() {
        dataFile = new File(plugin.getDataFolder(), "balances.yml");
        if (!dataFile.exists()) {
            plugin.getDataFolder().mkdirs();
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Unable to create balances.yml file");
                e.printStackTrace();
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public double getBalance(final UUID uuid) {
        // Vérifier le cache d'abord
        Double cached = balanceCache.get(uuid);
        if (cached != null) {
            return cached;
        }

        // Si pas en cache, récupérer depuis la source
        double balance;
        if (!useMySQL && !useSQLite) {
            // A missing YAML key reads as 0.0 and is cached like a real balance.
            balance = dataConfig.getDouble("balances." + uuid.toString(), 0.0);
        } else {
            balance = getBalanceSQL(uuid);
            // A failed read (NaN) answers 0.0 but is not cached, so the next read asks again.
            if (Double.isNaN(balance)) return 0.0;
        }

        // Mettre en cache
        balanceCache.put(uuid, balance);
        return balance;
    }

    private double getBalanceSQL(final UUID uuid) {
        DatabaseManager db = plugin.getDatabaseManager();
        // Only an SQLException produces NaN. A missing connection or a missing row both yield 0.0,
        // and getBalance caches that 0.0.
        if (!db.isConnected()) return 0.0;

        try (Connection conn = db.getConnection()) {
            String sql = "SELECT balance FROM balances WHERE uuid = ?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return rs.getDouble("balance");
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error retrieving MySQL balance: " + e.getMessage());
            return Double.NaN;
        }
        return 0.0;
    }

    public double getBalance(final Player player) {
        return getBalance(player.getUniqueId());
    }

    /**
     * Returns false when the database write failed; the cache then keeps no value, so the next
     * read asks the database.
     */
    public synchronized boolean setBalance(final UUID uuid, double amount) {
        // Clamps negative amounts, so no path through setBalance can store a negative balance. For
        // example, -25 is stored as 0.
        if (amount < 0) amount = 0;

        // Invalider le cache
        balanceCache.invalidate(uuid);

        if (!useMySQL && !useSQLite) {
            dataConfig.set("balances." + uuid.toString(), amount);
            // Rewrites the whole balances.yml file on every single balance change.
            saveData();
        } else if (!setBalanceSQL(uuid, amount)) {
            return false;
        }

        // Mettre à jour le cache avec la nouvelle valeur
        balanceCache.put(uuid, amount);
        return true;
    }

    private boolean setBalanceSQL(final UUID uuid, double amount) {
        DatabaseManager db = plugin.getDatabaseManager();
        if (!db.isConnected()) return false;

        try (Connection conn = db.getConnection()) {
            // Utiliser INSERT OR REPLACE pour SQLite, ON DUPLICATE KEY UPDATE pour MySQL
            String sql = useSQLite
                    ? "INSERT OR REPLACE INTO balances (uuid, balance) VALUES (?, ?)"
                    : "INSERT INTO balances (uuid, balance) VALUES (?, ?) ON DUPLICATE KEY UPDATE balance = ?";

            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, uuid.toString());
                stmt.setDouble(2, amount);
                if (!useSQLite) {
                    // MySQL a besoin du paramètre supplémentaire
                    stmt.setDouble(3, amount);
                }
                stmt.executeUpdate();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error updating balance: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The success flag from setBalance is discarded here, so Player callers cannot detect a failed
     * write.
     */
    public void setBalance(final Player player, final double amount) {
        setBalance(player.getUniqueId(), amount);
    }

    /**
     * Holding the lock across the read and the write stops two concurrent adds from reading the
     * same old value. Non-positive amounts are ignored silently, and a failed write is not
     * reported.
     */
    public synchronized void addBalance(final UUID uuid, double amount) {
        if (amount <= 0) return;
        double current = getBalance(uuid);
        setBalance(uuid, current + amount);
    }

    public void addBalance(final Player player, final double amount) {
        addBalance(player.getUniqueId(), amount);
    }

    public synchronized boolean removeBalance(final UUID uuid, double amount) {
        // Returns false for a non-positive amount, for insufficient funds and for a failed write.
        if (amount <= 0) return false;
        double current = getBalance(uuid);
        // Example: with a balance of 50, removing 30 stores 20 and returns setBalance's result,
        // while removing 60 leaves 50 and returns false. Equality is allowed, so removing exactly
        // 50 leaves 0.
        if (current >= amount) {
            return setBalance(uuid, current - amount);
        }
        return false;
    }

    public boolean removeBalance(final Player player, final double amount) {
        return removeBalance(player.getUniqueId(), amount);
    }

    /**
     * Not synchronized, so the answer can be outdated by the time the caller acts on it. Use
     * removeBalance's result to debit atomically.
     */
    public boolean hasBalance(final UUID uuid, final double amount) {
        return getBalance(uuid) >= amount;
    }

    public boolean hasBalance(final Player player, final double amount) {
        return hasBalance(player.getUniqueId(), amount);
    }

    public boolean transfer(final UUID from, final UUID to, final double amount) {
        return transfer(from, to, amount, 0.0);
    }

    public synchronized boolean transfer(final UUID from, final UUID to, final double amount, final double tax) {
        if (amount <= 0 || tax < 0) return false;
        // Self-transfers are rejected before any read, so a player cannot pay the tax to
        // themselves.
        if (from.equals(to)) return false;

        // The tax is charged to the sender but credited to no one. Example: sender 200, amount
        // 100, tax 5 gives a check against 105, the sender left with 95, and the receiver credited
        // 100.
        double totalAmount = amount + tax;
        double fromBalance = getBalance(from);

        if (fromBalance >= totalAmount) {
            // The sender is debited before the receiver is read and credited. When a write fails,
            // the debit is put back and the transfer fails.
            if (!setBalance(from, fromBalance - totalAmount)) return false;
            double toBalance = getBalance(to);
            if (!setBalance(to, toBalance + amount)) {
                // Restores the sender's balance as read before the debit; the result of this
                // restoring write is not checked.
                setBalance(from, fromBalance);
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean transfer(final Player from, final Player to, final double amount) {
        return transfer(from.getUniqueId(), to.getUniqueId(), amount);
    }

    public boolean transfer(final Player from, final Player to, final double amount, final double tax) {
        return transfer(from.getUniqueId(), to.getUniqueId(), amount, tax);
    }

    public Map<UUID, Double> getTopBalances(int limit) {
        return getTopBalances(limit, null);
    }

    public Map<UUID, Double> getTopBalances(int limit, String period) {
        // YAML ignores the period and always ranks current balances. SQL with a null period also
        // ranks the balances table.
        if (!useMySQL && !useSQLite || period == null) {
            return !useMySQL && !useSQLite ? getTopBalancesYAML(limit) : getTopBalancesSQL(limit);
        }
        return getTopBalancesSQL(limit, period);
    }

    private Map<UUID, Double> getTopBalancesYAML(int limit) {
        Map<UUID, Double> balances = new HashMap<>();

        if (dataConfig.getConfigurationSection("balances") != null) {
            for (String key : dataConfig.getConfigurationSection("balances").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(key);
                    double balance = dataConfig.getDouble("balances." + key, 0.0);
                    balances.put(uuid, balance);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID in balances.yml: " + key);
                }
            }
        }

        // Sorts by balance in descending order and keeps the first limit entries. The
        // LinkedHashMap preserves that order, for example {A=50, B=300, C=120} with limit 2 gives
        // B then C. A negative limit makes Stream.limit throw IllegalArgumentException.
        return balances.entrySet()
                .stream()
                .sorted(Map.Entry.<UUID, Double>comparingByValue().reversed())
                .limit(limit)
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (e1, e2) -> e1,
                        LinkedHashMap::new
                ));
    }

    private Map<UUID, Double> getTopBalancesSQL(int limit) {
        return getTopBalancesSQL(limit, null);
    }

    private Map<UUID, Double> getTopBalancesSQL(int limit, String period) {
        Map<UUID, Double> balances = new LinkedHashMap<>();
        DatabaseManager db = plugin.getDatabaseManager();
        if (!db.isConnected()) return balances;

        try (Connection conn = db.getConnection()) {
            String sql;
            // Only these two exact strings select a ranking table, so the table name concatenated
            // into the SQL is only ever weekly_rankings or monthly_rankings. Any other period
            // ranks the balances table.
            if (period != null && (period.equals("weekly") || period.equals("monthly"))) {
                String tableName = period + "_rankings";
                sql = "SELECT uuid, balance FROM " + tableName + " ORDER BY balance DESC LIMIT ?";
            } else {
                sql = "SELECT uuid, balance FROM balances ORDER BY balance DESC LIMIT ?";
            }

            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setInt(1, limit);
                try (ResultSet rs = stmt.executeQuery()) {
                    // Rows with an unparsable uuid are logged and skipped, so the map can hold
                    // fewer than limit entries. A missing connection or an SQLException returns
                    // the map as filled so far, possibly empty.
                    while (rs.next()) {
                        try {
                            UUID uuid = UUID.fromString(rs.getString("uuid"));
                            double balance = rs.getDouble("balance");
                            balances.put(uuid, balance);
                        } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("Invalid UUID in database: " + rs.getString("uuid"));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error retrieving MySQL ranking: " + e.getMessage());
        }
        return balances;
    }

    private void saveData() {
        // A no-op for SQL backends, since their writes go straight to the database in
        // setBalanceSQL.
        if (useMySQL || useSQLite) return;
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Unable to save balances.yml");
            e.printStackTrace();
        }
    }

    public void reload() {
        if (!useMySQL && !useSQLite) {
            // Re-reads balances.yml from disk, but cached balances are not cleared here. Call
            // invalidateCache so that reads reflect the reloaded file.
            dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        }
    }

    public void invalidateCache() {
        balanceCache.invalidateAll();
    }

    public int clearAllBalances() {
        // Each player is set to 0 through setBalance rather than deleted, so their entries remain
        // and the periodic task will not grant the starting balance again. The count is of UUIDs
        // found, not of successful writes.
        List<UUID> uuids = getAllPlayerUUIDs();
        uuids.forEach(uuid -> setBalance(uuid, 0.0));
        return uuids.size();
    }

    public int multiplyAllBalances(double factor) {
        List<UUID> uuids = getAllPlayerUUIDs();
        // Only positive balances are multiplied, and setBalance clamps the result. Example: with
        // factor 1.5, 200 becomes 300 and 0 stays 0, while a factor of -1 turns 200 into 0. The
        // returned count includes skipped players.
        uuids.forEach(uuid -> {
            double current = getBalance(uuid);
            if (current > 0) {
                setBalance(uuid, current * factor);
            }
        });
        return uuids.size();
    }

    /**
     * Keys or rows that are not valid UUIDs are dropped silently, unlike the ranking methods,
     * which log them.
     */
    public List<UUID> getAllPlayerUUIDs() {
        if (!useMySQL && !useSQLite) {
            return getAllPlayerUUIDsYAML();
        }
        return getAllPlayerUUIDsSQL();
    }

    private List<UUID> getAllPlayerUUIDsYAML() {
        List<UUID> result = new ArrayList<>();
        if (dataConfig.getConfigurationSection("balances") != null) {
            for (String key : dataConfig.getConfigurationSection("balances").getKeys(false)) {
                try {
                    result.add(UUID.fromString(key));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return result;
    }

    private List<UUID> getAllPlayerUUIDsSQL() {
        List<UUID> result = new ArrayList<>();
        DatabaseManager db = plugin.getDatabaseManager();
        if (!db.isConnected()) return result;

        try (Connection conn = db.getConnection()) {
            String sql = "SELECT uuid FROM balances";
            try (PreparedStatement stmt = conn.prepareStatement(sql);
                 ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    try {
                        result.add(UUID.fromString(rs.getString("uuid")));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error getting all UUIDs: " + e.getMessage());
        }
        return result;
    }

    /**
     * Stops only the balance cache; the backend is left as it is.
     */
    public void shutdown() {
        if (balanceCache != null) {
            balanceCache.shutdown();
        }
    }
}
