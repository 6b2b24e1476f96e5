/*
 * Covers the /eco admin command, the /ecomenu inventory menu and the hologram subcommand. It tests
 * balance changes with their error replies and audit entries, a reload that picks up a changed
 * currency name, tab completion, holograms through the DecentHolograms API, and menu clicks that
 * pay, give, open rankings and market pages, and close. Menu tests read the slot lines a player
 * was shown, in the form slot N: MATERIAL name | lore, and click by that text through the click
 * helper. Each click therefore depends on the screen the previous one left.
 */
package fr.prilezo.myEconomy.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import eu.decentsoftware.holograms.api.DHAPI;
import fr.prilezo.myEconomy.PluginTestBase;
import fr.prilezo.myEconomy.audit.AuditLogger;
import standin.StandInPlayer;
import standin.StandInSender;

class EcoMenuTest extends PluginTestBase {

    /**
     * Reply for both a missing argument and an unknown subcommand.
     */
    private static final String USAGE = "Usage: /eco <give|take|set|reset|reload|migrate|hologram> ...";

    private double balance(final StandInPlayer player) {
        return plugin().getEconomyManager().getBalance(player.getUniqueId());
    }

    /** Clicks the slot the player was last shown holding this "MATERIAL name". */
    private List<String> click(final StandInPlayer p, final String item) {
        // The name must be followed by the end of the line or " |" and lore, so a longer name that
        // starts the same way is not matched.
        String line = p.shown().stream().filter(l -> l.matches("slot \\d+: " + Pattern.quote(item) + "( \\|.*)?"))
                .findFirst().orElseThrow(() -> new AssertionError(item + " not in " + p.shown()));
        // Cleared before the click, so the returned list holds only what the click produced.
        p.clearShown();
        // The slot number is cut back out of the matched line.
        server.click(p, Integer.parseInt(line.replaceAll("slot (\\d+):.*", "$1")));
        return p.shown();
    }

    @Test
    void ecoChangesBalancesAndNamesItsErrors() throws Exception {
        start(Map.of());
        StandInPlayer alice = server.join("Alice"), bob = server.join("Bob");
        StandInSender console = server.getConsoleSender();
        // Without ticks the players here still start at 0, as Bob's 250 - 50 = 200 shows.
        assertEquals(List.of("chat: Gave 250.00 coins to Bob."), run(console, "/eco give Bob 250"));
        assertEquals(List.of("chat: Took 50.00 coins from Bob."), run(console, "/eco take Bob 50"));
        // Take refuses to go below zero, so 201 out of 200 leaves the balance unchanged.
        assertEquals(List.of("chat: Insufficient balance. You have 200.00 coins."), run(console, "/eco take Bob 201"));
        assertEquals(200.0, balance(bob));
        // A balance of zero takes the singular name, coin.
        assertEquals(List.of("chat: Set the balance of Bob to 0.00 coin."), run(console, "/eco set Bob 0"));
        assertEquals(0.0, balance(bob));
        // Reset gives the starting balance of 100 rather than zero.
        assertEquals(List.of("chat: Reset the balance of Bob to 100.00 coins."), run(console, "/eco reset Bob"));
        // None of these bad inputs changes Bob's 100 or adds an audit entry, as the checks after
        // the loop show.
        String[][] errors = {{"give Zed 5", "Player Zed not found."}, {"give Bob abc", "Invalid amount."},
                {"take Bob NaN", "Invalid amount."}, {"give Bob -5", "The amount must be greater than 0."},
                {"give Bob", USAGE}, {"x", USAGE}, {"migrate", "Usage: /eco migrate <essentials|essx|cmi>"},
                {"hologram create global", "Only players can use this command."}};
        for (String[] e : errors) {
            assertEquals(List.of("chat: " + e[1]), run(console, "/eco " + e[0]), e[0]);
        }
        assertEquals(100.0, balance(bob));
        // The query spans 0 to Long.MAX_VALUE with null as its first argument, and finds only the
        // four successful changes, in order.
        assertEquals(List.of("ADMIN_GIVE", "ADMIN_TAKE", "ADMIN_SET", "ADMIN_RESET"), plugin().getAuditLogger()
                .getAuditLog(null, 0, Long.MAX_VALUE).stream().map(AuditLogger.AuditEntry::getType).toList());
        // A non-operator is refused and offered no completion, and Alice's balance stays 0.
        assertEquals(List.of("chat: You do not have permission to do that."), run(alice, "/eco give Alice 5"));
        assertEquals(List.of(), server.tabComplete(alice, "/eco "));
        assertEquals(0.0, balance(alice));
    }

    @Test
    void ecoReloadsTheCurrencyAndCompletes() throws Exception {
        start(Map.of());
        StandInPlayer bob = server.join("Bob");
        StandInSender console = server.getConsoleSender();
        Path config = dir.resolve("plugins/MyEconomy/config.yml");
        // Replacing coins with gems throughout config.yml renames the plural, and 5.00 takes the
        // plural.
        Files.writeString(config, Files.readString(config).replace("coins", "gems"));
        assertEquals(List.of("chat: Configuration reloaded."), run(console, "/eco reload"));
        assertEquals(List.of("chat: Gave 5.00 gems to Bob."), run(console, "/eco give Bob 5"));
        // The menu also shows the reloaded name.
        assertTrue(run(bob, "/ecomenu").stream().anyMatch(l -> l.contains("Balance: 5.00 gems")));

        // Completion filters by prefix regardless of case, so ES gives essentials and essx but not
        // cmi.
        assertEquals(List.of("reset", "reload"), server.tabComplete(console, "/eco re"));
        assertEquals(List.of("Bob"), server.tabComplete(console, "/eco take b"));
        assertEquals(List.of("essentials", "essx"), server.tabComplete(console, "/eco migrate ES"));
        assertEquals(List.of("create", "delete"), server.tabComplete(console, "/eco hologram "));
        assertEquals(List.of("monthly"), server.tabComplete(console, "/eco hologram delete m"));
    }

    @Test
    void ecoHologramNeedsDecentHolograms() throws Exception {
        start(Map.of());
        // Operator status is given by name before Alice joins.
        server.op("Alice");
        assertEquals(List.of("chat: DecentHolograms is not installed."), run(server.join("Alice"), "/eco hologram create weekly"));
        restart(Map.of(), "DecentHolograms");
        server.op("Alice");
        StandInPlayer alice = server.join("Alice");
        // yearly is not a board, so the reply lists the three that are.
        assertEquals(List.of("chat: Usage: /eco hologram <create|delete> <global|weekly|monthly>"),
                run(alice, "/eco hologram create yearly"));
        assertEquals(List.of("chat: Hologram weekly created."), run(alice, "/eco hologram create weekly"));
        // The hologram is stored as myeconomy_top_ followed by the board name, and delete removes
        // it again.
        assertNotNull(DHAPI.getHologram("myeconomy_top_weekly"));
        assertEquals(List.of("chat: Hologram weekly deleted."), run(alice, "/eco hologram delete weekly"));
        assertNull(DHAPI.getHologram("myeconomy_top_weekly"));
    }

    @Test
    void menuPayAndAdminFlowsMoveMoney() throws Exception {
        start(Map.of());
        StandInPlayer alice = server.join("Alice"), bob = server.join("Bob");
        server.ticks(1200);
        // A plain player sees these buttons but no Admin button.
        List<String> menu = run(alice, "/ecomenu");
        for (String b : "Your Fortune,Pay,Global Top,Weekly Top,Monthly Top,Close,Ores,Wood,Stones,Food,Equipment,Redstone,Decorations,Magic,Rare"
                .split(",")) {
            assertTrue(menu.stream().anyMatch(l -> l.matches("slot \\d+: \\w+ " + b + "( \\|.*)?")), b);
        }
        assertFalse(menu.stream().anyMatch(l -> l.contains("Admin")));
        // Pay, then the target's head, then a preset amount pays at once, with no typed command.
        click(alice, "EMERALD Pay");
        click(alice, "PLAYER_HEAD Bob");
        assertTrue(click(alice, "GOLD_INGOT 50 coins").contains("chat: You sent 50.00 coins to Bob."));
        // 50 moves with no tax or confirmation at the default settings: 100 - 50 and 100 + 50.
        assertEquals(List.of(50.0, 150.0), List.of(balance(alice), balance(bob)));

        server.op("Alice");
        // The menu is reopened after op, so the Admin button is now shown.
        run(alice, "/ecomenu");
        click(alice, "COMMAND_BLOCK Admin");
        click(alice, "EMERALD Give");
        click(alice, "PLAYER_HEAD Bob");
        assertTrue(click(alice, "GOLD_INGOT 500").contains("chat: Gave 500.00 coins to Bob."));
        // 150 + 500 = 650.
        assertEquals(650.0, balance(bob));
    }

    @Test
    void menuOpensATopAndAMarketPageAndCloses() throws Exception {
        start(Map.of());
        StandInPlayer alice = server.join("Alice");
        server.ticks(1200);
        run(alice, "/ecomenu");
        List<String> top = click(alice, "DIAMOND Global Top");
        // Alice is the only player ranked, shown in slot 19 with her balance as lore.
        assertTrue(top.contains("inventory: Global Top") && top.contains("slot 19: PLAYER_HEAD #1 Alice | Balance: 100.00 coins"), top.toString());
        assertTrue(click(alice, "ARROW Back").contains("inventory: MyEconomy"));
        List<String> ores = click(alice, "DIAMOND_ORE Ores");
        // An item with no recorded sales shows an unknown price and no data source.
        assertTrue(ores.contains("inventory: Market - Ores (1/1)") && ores.contains("slot 25: DEEPSLATE_EMERALD_ORE Deepslate Emerald Ore"
                + " | ========================= | Unknown price | No sales recorded |  | Source: No data"), ores.toString());
        assertTrue(click(alice, "CHEST Back").contains("inventory: MyEconomy"));
        // Close leaves the player with no open inventory.
        click(alice, "BARRIER Close");
        assertNull(alice.getOpenInventory());
    }
}
