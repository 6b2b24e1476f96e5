/*
 * Drives the economy commands through a running server and checks chat replies, balances and the
 * audit log file. It covers /balance with and without the right to see others, /pay with tax,
 * limits, rate limiting and confirmation of large payments, /baltop rankings, and /transactions
 * paging with SQLite storage. Unless configured otherwise, players end up with 100 after the
 * server ticks, as the asserted sums show.
 */
package fr.prilezo.myEconomy.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import fr.prilezo.myEconomy.PluginTestBase;
import standin.StandInPlayer;
import standin.StandInSender;

class CommandsTest extends PluginTestBase {

    private static final String NO_PERMISSION = "chat: You do not have permission to do that.";
    private static final String TOO_MANY = "chat: Too many payments. Please wait a moment.";

    /**
     * Reads the stored balance by UUID from the economy manager, so the check does not depend on
     * chat output.
     */
    private double balance(final StandInPlayer player) {
        return plugin().getEconomyManager().getBalance(player.getUniqueId());
    }

    private List<String> sent(final double amount, final String target) {
        // %.2f follows the default locale, so the expected line uses a dot only where that locale
        // does.
        return List.of(String.format("chat: You sent %.2f coins to %s.", amount, target));
    }

    @Test
    void balanceShowsOwnAndOthersOnlyWithPermission() throws Exception {
        start(Map.of("starting-balance.amount", 1.0));
        StandInPlayer alice = server.join("Alice");
        StandInPlayer bob = server.join("Bob");
        server.ticks(1200);
        StandInSender console = server.getConsoleSender();
        assertEquals(List.of("chat: [Economy] Your balance: 1.00 coin"), run(alice, "/balance"));
        // Without the right to see others, a lookup by name is refused, and completion offers no
        // names.
        assertEquals(List.of(NO_PERMISSION), run(bob, "/balance Alice"));
        assertEquals(List.of(), server.tabComplete(bob, "/balance A"));
        // The console has no balance of its own, so /balance without a name is refused for it.
        assertEquals(List.of("chat: Only players can use this command."), run(console, "/balance"));
        // YAML storage keeps no history; the last test switches to SQLite to get one.
        assertEquals(List.of("chat: Transaction history is not available with YAML storage."), run(alice, "/transactions"));

        // Alice quits first, so the operator reads an offline player's balance by name.
        server.quit("Alice");
        server.op("Bob");
        assertEquals(List.of("chat: [Economy] Balance of Alice: 1.00 coin"), run(bob, "/balance Alice"));
        assertEquals(List.of("chat: Player Zed not found."), run(bob, "/balance Zed"));
        // Completion matches names regardless of case, so a gives Alice.
        assertEquals(List.of("Alice"), server.tabComplete(bob, "/balance a"));
        assertEquals(List.of("chat: [Economy] Balance of Bob: 1.00 coin"), run(console, "/balance Bob"));
    }

    @Test
    void payTakesTaxKeepsLimitsAndRanksTheResult() throws Exception {
        // The 10% tax is paid by the sender on top of the amount, limits run from 2 to 50, and a
        // cooldown of 0 lets payments follow each other at once.
        start(Map.of("pay.tax-percentage", 10.0, "pay.min-amount", 2.0, "pay.max-amount", 50.0,
                "security.transaction-cooldown", 0));
        StandInPlayer alice = server.join("Alice");
        StandInPlayer bob = server.join("Bob");
        server.ticks(1200);
        assertEquals(List.of("chat: The minimum payment is 2.00 coins."), run(alice, "/pay Bob 1.5"));
        assertEquals(List.of("chat: The maximum payment is 50.00 coins."), run(alice, "/pay Bob 51"));
        assertEquals(List.of("chat: You cannot pay yourself."), run(alice, "/pay Alice 5"));
        // A player is offered confirm followed by the other online players. The console is offered
        // only confirm.
        assertEquals(List.of("confirm", "Bob"), server.tabComplete(alice, "/pay "));
        assertEquals(List.of("confirm"), server.tabComplete(server.getConsoleSender(), "/pay "));

        bob.clearShown();
        // At 10% tax Alice pays 50 + 5 = 55 and keeps 45, while Bob receives the full 50.
        assertEquals(List.of("chat: You sent 50.00 coins to Bob. (tax: 5.00)"), run(alice, "/pay Bob 50").subList(0, 1));
        assertEquals("chat: You received 50.00 coins from Alice.", bob.shown().get(0));
        // 45 plus its 4.50 tax exceeds 45, so the tax message is used. 46 already exceeds the
        // balance on its own and gets the plain message.
        assertEquals(List.of("chat: Insufficient balance to cover the tax. You have 45.00 coins."), run(alice, "/pay Bob 45"));
        assertEquals(List.of("chat: Insufficient balance. You have 45.00 coins."), run(alice, "/pay Bob 46"));
        // No money moved in the refused payments: 100 - 55 and 100 + 50.
        assertEquals(45.0, balance(alice));
        assertEquals(150.0, balance(bob));

        StandInSender console = server.getConsoleSender();
        // The second argument caps the ranking at one entry.
        assertEquals(List.of("chat: Weekly ranking: top 1", "chat: #1 Bob - 150.00 coins", "chat: ------------------------"),
                run(console, "/baltop weekly 1"));
        assertEquals(List.of("chat: Top 10 richest players", "chat: #1 Bob - 150.00 coins", "chat: #2 Alice - 45.00 coins",
                "chat: ------------------------"), run(console, "/baltop"));
        // Limits above 100 are refused, and a non-numeric limit gives the usage.
        assertEquals(List.of("chat: The number must be between 1 and 100."), run(console, "/baltop 101"));
        assertEquals(List.of("chat: Usage: /baltop [weekly|monthly] [limit]"), run(console, "/baltop monthly x"));
    }

    @Test
    void payCooldownLimitConfirmationExpiryAndAuditLog() throws Exception {
        // At most 2 payments per minute, and large payments wait for /pay confirm. The default
        // cooldown stays on.
        start(Map.of("security.max-transactions-per-minute", 2, "pay.require-confirmation-above", 50.0));
        StandInPlayer alice = server.join("Alice");
        StandInPlayer bob = server.join("Bob");
        StandInPlayer carol = server.join("Carol");
        server.ticks(1200);
        assertEquals(sent(5, "Bob"), run(alice, "/pay Bob 5").subList(0, 1));
        // A second payment right away is refused by the cooldown, and the log records it as
        // SUSPICIOUS.
        assertEquals(List.of(TOO_MANY), run(alice, "/pay Bob 5"));
        // 3.1 s is enough to clear the cooldown.
        Thread.sleep(3100);
        assertEquals(sent(5, "Bob"), run(alice, "/pay Bob 5").subList(0, 1));
        Thread.sleep(3100);
        // The cooldown is clear, but the 2 payments this minute hit the per-minute limit.
        assertEquals(List.of(TOO_MANY), run(alice, "/pay Bob 5"));

        // 60 is above the threshold, so nothing moves yet: Bob still holds 110, his 100 plus
        // Alice's two payments of 5.
        assertEquals(List.of("chat: Large payment: 60.00 coins to Alice.", "chat: Type /pay confirm to confirm."),
                run(bob, "/pay Alice 60"));
        assertEquals(110.0, balance(bob));
        assertEquals(sent(60, "Alice"), run(bob, "/pay confirm").subList(0, 1));
        // Confirming uses up the pending payment.
        assertEquals(List.of("chat: You have no payment to confirm."), run(bob, "/pay confirm"));
        // Exactly 50 also asks for confirmation (2 reply lines), so the threshold is inclusive.
        assertEquals(2, run(carol, "/pay Alice 50").size());
        // Past 60 s plus ticks, Carol's pending payment has expired and Alice's one-minute window
        // is empty, so she may pay again.
        Thread.sleep(60_100);
        server.ticks(600);
        assertEquals(List.of("chat: You have no payment to confirm."), run(carol, "/pay confirm"));
        // The expired payment never moved money, so Carol keeps her 100.
        assertEquals(100.0, balance(carol));
        assertEquals(sent(5, "Bob"), run(alice, "/pay Bob 5").subList(0, 1));

        // 6 entries so far; cooldown refusals make it 100, which saves at once
        File log = new File(dir.toFile(), "plugins/MyEconomy/audit.log");
        for (int i = 0; i < 94; i++) {
            server.command(alice, "/pay Bob 5");
        }
        ConfigurationSection entries = YamlConfiguration.loadConfiguration(log).getConfigurationSection("entries");
        assertEquals(100, entries.getKeys(false).size());
        List<String> types = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            types.add(entries.getString(i + ".type"));
        }
        // Bob's confirmed 60 is logged as LARGE_TRANSACTION in place of a PAY entry, and Carol's
        // expired request leaves no entry.
        assertEquals(List.of("PAY", "SUSPICIOUS", "PAY", "SUSPICIOUS", "LARGE_TRANSACTION", "PAY"), types);
        assertEquals("TRANSACTION_COOLDOWN_VIOLATION: Transaction attempt too fast", entries.getString("1.details"));
        assertEquals("TRANSACTION_LIMIT_EXCEEDED: Too many transactions in one minute: 2", entries.getString("3.details"));
        assertEquals(60.0, entries.getDouble("4.amount"));

        // A 101st entry is not checked on disk at once; after 6000 ticks the file holds it at
        // index 100.
        server.command(alice, "/pay Bob 5");
        server.ticks(6000);
        assertTrue(YamlConfiguration.loadConfiguration(log).contains("entries.100.type"));
    }

    @Test
    void auditLogIsSavedAtStopAndContinuedAfterRestart() throws Exception {
        start(Map.of());
        StandInPlayer alice = server.join("Alice");
        server.join("Bob");
        // The admin give is logged with its amount as the first entry.
        server.command(server.getConsoleSender(), "/eco give Alice 250");
        assertEquals(sent(40, "Bob"), run(alice, "/pay Bob 40").subList(0, 1));
        // Two entries are far below the count that saves at once, so stopping is what writes them.
        server.stop();
        File log = new File(dir.toFile(), "plugins/MyEconomy/audit.log");
        assertEquals(List.of(250.0, 40.0), auditAmounts(log));

        // After the restart the existing file is read and extended, so the new entry lands at
        // index 2 rather than replacing index 0.
        start(Map.of());
        server.join("Bob");
        server.command(server.getConsoleSender(), "/eco give Bob 5");
        server.stop();
        assertEquals(List.of(250.0, 40.0, 5.0), auditAmounts(log));

        // A full log drops its oldest entry, so each index holds the next one, here without a target.
        StringBuilder full = new StringBuilder("entries:\n");
        // 10000 entries, with only index 0 carrying a targetId, so the check can tell whether the
        // entries shifted.
        for (int i = 0; i < 10000; i++) {
            full.append("  '").append(i).append("':\n    type: T\n    playerId: ").append(alice.getUniqueId()).append('\n')
                    .append(i == 0 ? "    targetId: " + alice.getUniqueId() + "\n" : "");
        }
        Files.writeString(log.toPath(), full);
        start(Map.of());
        server.command(server.getConsoleSender(), "/eco give Bob 5");
        server.stop();
        YamlConfiguration audit = YamlConfiguration.loadConfiguration(log);
        // Old index 1, which had no target, now sits at 0, and the new give of 5 fills index 9999,
        // so the log holds at most 10000 entries.
        assertEquals(List.of(false, 5.0), List.of(audit.contains("entries.0.targetId"), audit.getDouble("entries.9999.amount")));
    }

    /**
     * Collects amounts from index 0 upward and stops at the first missing index, so it relies on
     * contiguous indices.
     */
    private static List<Double> auditAmounts(final File log) {
        YamlConfiguration audit = YamlConfiguration.loadConfiguration(log);
        List<Double> amounts = new ArrayList<>();
        for (int i = 0; audit.contains("entries." + i); i++) {
            amounts.add(audit.getDouble("entries." + i + ".amount"));
        }
        return amounts;
    }

    @Test
    void transactionsPagesNewestFirstAndAdminsSeeOthers() throws Exception {
        // SQLite storage keeps a history, and a cooldown of 0 lets the ten payments run back to
        // back.
        start(Map.of("database.type", "sqlite", "security.transaction-cooldown", 0));
        StandInPlayer alice = server.join("Alice");
        StandInPlayer bob = server.join("Bob");
        server.ticks(1200);
        run(bob, "/pay Alice 5");
        // The short sleep gives Bob's payment an earlier timestamp, so in newest-first order it
        // lands alone on page 2.
        Thread.sleep(5);
        for (int i = 0; i < 10; i++) {
            run(alice, "/pay Bob 1");
        }
        String sentLine = "chat: \\[\\d\\d/\\d\\d \\d\\d:\\d\\d] Sent 1.00 coins";
        List<String> page1 = run(alice, "/transactions");
        // Page 1 is a header, 10 entries and a pointer to page 2, 12 lines in all. The 11
        // transactions leave one for page 2.
        assertEquals(12, page1.size());
        assertEquals("chat: Your transactions (page 1)", page1.get(0));
        assertTrue(page1.subList(1, 11).stream().allMatch(l -> l.matches(sentLine)), page1::toString);
        assertEquals("chat: More on page 2.", page1.get(11));
        List<String> page2 = run(alice, "/transactions 2");
        assertEquals(2, page2.size());
        assertTrue(page2.get(1).matches("chat: \\[.*] Received 5.00 coins"), page2.get(1));
        assertEquals(List.of("chat: No transactions found."), run(alice, "/transactions 3"));
        // Without admin rights the name argument is ignored and Alice sees her own history.
        assertEquals("chat: Your transactions (page 1)", run(alice, "/transactions Bob").get(0));
        assertEquals(List.of(), server.tabComplete(alice, "/transactions "));

        server.op("Bob");
        assertEquals(List.of("Alice"), server.tabComplete(bob, "/transactions a"));
        List<String> adminView = run(bob, "/transactions Alice 2");
        assertEquals("chat: Alice's transactions (page 2)", adminView.get(0));
        // The admin's page 2 for Alice shows the same line Alice saw on her page 2.
        assertEquals(page2.get(1), adminView.get(1));

        // the weekly table was filled before anyone joined
        assertEquals(List.of("chat: [Economy] No players in the ranking yet."), run(bob, "/baltop weekly"));
        // Bob holds 105: 100 - 5 + 10 × 1.
        assertEquals("chat: #1 Bob - 105.00 coins", run(bob, "/baltop 1").get(1));
    }
}
