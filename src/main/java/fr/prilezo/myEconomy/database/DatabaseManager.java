package fr.prilezo.myEconomy.database;

import fr.prilezo.myEconomy.ConfigManager;
import fr.prilezo.myEconomy.MyEconomy;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens the configured SQL database (MySQL/MariaDB, or an SQLite file in the data folder) and
 * creates the tables the managers query. Only the URL and credentials are kept: every
 * getConnection call opens a new connection, which the caller closes.
 */
public class DatabaseManager {

    // Plain DDL that both SQLite and MySQL/MariaDB accept. The uuid primary keys are the unique
    // keys that INSERT OR REPLACE, ON DUPLICATE KEY UPDATE and ON CONFLICT(uuid) rely on, so the
    // ranking tables keep one row per player.
    private static final String[] TABLES = {
        "CREATE TABLE IF NOT EXISTS balances (uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "balance DOUBLE NOT NULL DEFAULT 0)",
        "CREATE TABLE IF NOT EXISTS stats (uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "total_earned DOUBLE NOT NULL DEFAULT 0, total_spent DOUBLE NOT NULL DEFAULT 0, "
            + "transactions_count INT NOT NULL DEFAULT 0)",
        // One row per side of a transfer; the side that is not the player stays null. The
        // timestamp is in epoch milliseconds.
        "CREATE TABLE IF NOT EXISTS transactions (from_uuid VARCHAR(36), to_uuid VARCHAR(36), "
            + "amount DOUBLE NOT NULL, type VARCHAR(32) NOT NULL, timestamp BIGINT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS weekly_rankings (uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "balance DOUBLE NOT NULL, week_start BIGINT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS monthly_rankings (uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
            + "balance DOUBLE NOT NULL, month_start BIGINT NOT NULL)"
    };

    private final MyEconomy plugin;
    // Null while not connected.
    private String url;
    private String username;
    private String password;

    public DatabaseManager(final MyEconomy plugin) {
        this.plugin = plugin;
    }

    public boolean isMySQLAvailable() {
        return isDriverAvailable("com.mysql.cj.jdbc.Driver");
    }

    public boolean isSQLiteAvailable() {
        return isDriverAvailable("org.sqlite.JDBC");
    }

    private boolean isDriverAvailable(final String driverClass) {
        try {
            // Loading the class also registers the driver with DriverManager.
            Class.forName(driverClass);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens "sqlite" when the configured type says so, MySQL/MariaDB otherwise, then creates the
     * missing tables. On failure the error is logged and isConnected stays false.
     */
    public void connect() {
        ConfigManager config = plugin.getConfigManager();
        if (config.getDatabaseType().equals("sqlite")) {
            // The path is relative to the data folder; SQLite creates the file but not its folders.
            File file = new File(plugin.getDataFolder(), config.getSQLitePath());
            file.getParentFile().mkdirs();
            url = "jdbc:sqlite:" + file.getAbsolutePath();
            username = null;
            password = null;
        } else {
            url = "jdbc:mysql://" + config.getMySQLHost() + ":" + config.getMySQLPort() + "/"
                    + config.getMySQLDatabase()
                    + "?sslMode=" + (config.getMySQLUseSSL() ? "REQUIRED" : "DISABLED")
                    + "&allowPublicKeyRetrieval=true";
            username = config.getMySQLUsername();
            password = config.getMySQLPassword();
        }

        try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
            for (String sql : TABLES) {
                stmt.executeUpdate(sql);
            }
            plugin.getLogger().info("Connected to the " + config.getDatabaseType() + " database.");
        } catch (SQLException e) {
            url = null;
            plugin.getLogger().severe("Unable to connect to the database: " + e.getMessage());
        }
    }

    public boolean isConnected() {
        return url != null;
    }

    /**
     * A new connection on each call; the caller closes it.
     */
    public Connection getConnection() throws SQLException {
        // DriverManager leaves out a null user or password, as SQLite needs.
        return DriverManager.getConnection(url, username, password);
    }

    public void disconnect() {
        // Nothing stays open between calls, so forgetting the URL is enough.
        url = null;
    }
}
