/*
 * Runs balances, rankings, history, caching and backups against database storage: SQLite always,
 * and MySQL through the connection settings from mysql(). view joins the replies of the balance,
 * top, ranking and history commands into one string with time stamps removed, so two runs compare
 * exactly.
 */
package fr.prilezo.myEconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInPlayer;

class StorageTest extends PluginTestBase {

    /**
     * The pattern strips '[dd/dd dd:dd] ' stamps so the output does not depend on the clock.
     */
    private String view(final StandInPlayer p) {
        return Stream.of("/balance", "/baltop", "/baltop weekly", "/baltop monthly", "/transactions")
                .flatMap(c -> run(p, c).stream()).collect(Collectors.joining("\n")).replaceAll("\\[\\d\\d/\\d\\d \\d\\d:\\d\\d] ", "");
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void paymentsShowInBalanceTopAndHistoryAndSurviveARestart(final String type) throws Exception {
        // HashMap makes the settings writable for the extra ranking setting.
        Map<String, Object> settings = new HashMap<>(type.equals("mysql") ? mysql() : Map.of("database.type", type));
        settings.put("rankings.weekly.update-interval", 1);
        start(settings);
        // A MySQL database outlives the test, so all five tables are emptied before players join.
        try (Connection c = plugin().getDatabaseManager().getConnection(); Statement st = c.createStatement()) {
            for (String t : List.of("balances", "stats", "transactions", "weekly_rankings", "monthly_rankings")) {
                st.executeUpdate("DELETE FROM " + t);
            }
        }
        StandInPlayer alice = server.join("Alice");
        StandInPlayer bob = server.join("Bob");
        server.ticks(1200);
        run(alice, "/pay Bob 30");
        run(bob, "/pay Alice 5");
        server.ticks(1200);
        // From 100 each, Alice has 100 − 30 + 5 = 75 and Bob 100 + 30 − 5 = 125, in the same order
        // in all three rankings.
        String top = "chat: #1 Bob - 125.00 coins\nchat: #2 Alice - 75.00 coins\nchat: ------------------------\n";
        // The history lists the newest entry first.
        String expected = "chat: [Economy] Your balance: 75.00 coins\nchat: Top 10 richest players\n" + top
                + "chat: Weekly ranking: top 10\n" + top + "chat: Monthly ranking: top 10\n" + top
                + "chat: Your transactions (page 1)\nchat: Received 5.00 coins\nchat: Sent 30.00 coins";
        assertEquals(expected, view(alice));

        // The same view and statistics after a restart show that the values were read back from
        // storage.
        restart(settings);
        alice = server.join("Alice");
        assertEquals(expected, view(alice));
        StatsManager.PlayerStats stats = plugin().getStatsManager().getStats(alice.getUniqueId());
        assertEquals("5.0 30.0 2", stats.getTotalEarned() + " " + stats.getTotalSpent() + " " + stats.getTransactionsCount());
    }

    @Test
    void aBalanceChangedInStorageIsSeenOnlyAfterTheTimeToLive() throws Exception {
        // The test treats the time to live of 2 as seconds, since a 2100 ms sleep outlasts it.
        start(Map.of("database.type", "sqlite", "cache.balance-ttl", 2));
        StandInPlayer alice = server.join("Alice");
        server.ticks(1200);
        try (Connection c = plugin().getDatabaseManager().getConnection();
             PreparedStatement st = c.prepareStatement("UPDATE balances SET balance = ? WHERE uuid = ?")) {
            st.setDouble(1, 500);
            st.setString(2, alice.getUniqueId().toString());
            assertEquals(1, st.executeUpdate());
        }
        // The row now holds 500, but the cached 100 is served until the time to live passes.
        assertEquals(List.of("chat: [Economy] Your balance: 100.00 coins"), run(alice, "/balance"));
        Thread.sleep(2100);
        assertEquals(List.of("chat: [Economy] Your balance: 500.00 coins"), run(alice, "/balance"));

        // While another connection holds the database, a failed read or write is not cached and
        // a transfer fails.
        EconomyManager eco = plugin().getEconomyManager();
        UUID bob = server.join("Bob").getUniqueId();
        try (Connection c = plugin().getDatabaseManager().getConnection(); Statement st = c.createStatement()) {
            // BEGIN IMMEDIATE holds SQLite's write lock, so the write behind the transfer fails
            // and the transfer returns false.
            st.execute("BEGIN IMMEDIATE");
            assertEquals(false, eco.transfer(alice.getUniqueId(), bob, 50));
            st.execute("COMMIT");
            Thread.sleep(2100);
            // BEGIN EXCLUSIVE also blocks reads, so the balance read fails and reports 0.0. That
            // failure is not cached, so the read after COMMIT gets 500.
            st.execute("BEGIN EXCLUSIVE");
            assertEquals(0.0, eco.getBalance(alice.getUniqueId()));
            st.execute("COMMIT");
        }
        assertEquals(500.0, eco.getBalance(alice.getUniqueId()));
    }

    @Test
    void backupsAreZippedOnTheirTimerAndTrimmed() throws Exception {
        // Backups are made hourly and compressed, with at most two kept.
        start(Map.of("database.type", "sqlite", "backup.interval-hours", 1, "backup.compress", true, "backup.max-backups", 2));
        File backups = new File(dir.toFile(), "plugins/MyEconomy/backups");
        // 72000 ticks, one hour at 20 ticks per second, produce the first archive, which holds the
        // database, stats.yml and audit.log.
        server.ticks(72000);
        String first = backups.list()[0];
        try (ZipFile zip = new ZipFile(new File(backups, first))) {
            assertEquals(Set.of("economy.db", "stats.yml", "audit.log"),
                    Collections.list(zip.entries()).stream().map(e -> e.getName()).collect(Collectors.toSet()));
        }
        // Two more hours make three backups in all; trimming keeps two and drops the first.
        server.ticks(144000);
        List<String> left = List.of(backups.list());
        assertEquals(2, left.size());
        assertEquals(false, left.contains(first), left.toString());
    }
}
