/*
 * Covers settings-driven behaviour across the plug-in: ranking rewards paid once per new period,
 * auction house statistics and audit records, the pay switch, the welcome message, which payment
 * notices appear, and the animated main menu. Several tests restart the server to check that state
 * written to the data folder is read again and not acted on twice. Examples of such state are
 * rankings.yml and an edited gui.yml.
 */
package fr.prilezo.myEconomy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import fr.prilezo.myEconomy.audit.AuditLogger;
import fr.prilezo.myEconomy.integration.AuctionHouseIntegration;
import standin.StandInPlayer;

class GapsTest extends PluginTestBase {

    /**
     * Reads the balance straight from the economy manager, without going through commands or
     * messages.
     */
    private double bal(final StandInPlayer p) {
        return plugin().getEconomyManager().getBalance(p.getUniqueId());
    }

    /**
     * A weekly interval of 1 lets the rankings refresh within the ticked time. Weekly rewards pay
     * the top three places and the monthly reward pays only the first.
     */
    @Test
    void rankingRewardsArePaidOncePerNewPeriod() throws Exception {
        start(Map.of("rankings.weekly.update-interval", 1, "rankings.weekly.rewards.positions.1", 50.0,
                "rankings.weekly.rewards.positions.2", 30.0, "rankings.weekly.rewards.positions.3", 10.0,
                "rankings.monthly.rewards.positions.1", 5.0));
        StandInPlayer[] ps = {server.join("Alice"), server.join("Bob"), server.join("Carol"), server.join("Dave")};
        double[] start = {300, 200, 100, 50};
        for (int i = 0; i < 4; i++) plugin().getEconomyManager().setBalance(ps[i].getUniqueId(), start[i]);
        // rankings.yml holds the start of the period last paid, in milliseconds, and is already
        // written once start returns.
        File file = new File(dir.toFile(), "plugins/MyEconomy/rankings.yml");
        YamlConfiguration paid = YamlConfiguration.loadConfiguration(file);
        long week = paid.getLong("weekly", 0);
        assertTrue(week > 0);
        // Moving the weekly mark back 7 days and the monthly one back 40 days makes both periods
        // look finished, so the next ranking pass pays them.
        paid.set("weekly", week - 7 * 86400000L);
        paid.set("monthly", paid.getLong("monthly", 0) - 40 * 86400000L);
        paid.save(file);

        server.ticks(2400);
        // Alice, first in both rankings, gets 300+50+5 = 355; Bob 200+30 = 230; Carol 100+10 =
        // 110; Dave, fourth, gets nothing.
        double[] paidBal = {355, 230, 110, 50};
        for (int i = 0; i < 4; i++) assertEquals(paidBal[i], bal(ps[i]), ps[i].getName());
        assertTrue(ps[1].shown().containsAll(List.of("chat: You finished #2 in the weekly ranking and won 30.00 coins!",
                "title: 🏆 weekly Ranking | Position #2 | Reward: 30.00")), ps[1].shown().toString());
        assertTrue(ps[0].shown().contains("chat: You finished #1 in the monthly ranking and won 5.00 coins!"));
        // Once paid, the weekly mark is set back to the current period, which matches the value
        // first read.
        assertEquals(week, YamlConfiguration.loadConfiguration(file).getLong("weekly", 0));

        // Restarting with the current period already stored must not pay a second time.
        restart(Map.of());
        server.ticks(1200);
        for (int i = 0; i < 4; i++) assertEquals(paidBal[i], bal(ps[i]));

        // nothing stored: only the current period is remembered
        server.stop();
        // With the file gone, the next start records the current period without paying for any
        // past one, and writes the same weekly mark again.
        file.delete();
        start(Map.of());
        server.ticks(1200);
        assertEquals(355, bal(ps[0]));
        assertEquals(week, YamlConfiguration.loadConfiguration(file).getLong("weekly", 0));
    }

    /**
     * Alice buys twice, from Bob for 100 and for 50 with no seller, so she has 2 purchases and 150
     * spent. The purchase from Bob also counts as a sale for him. Together with his own sale he
     * has 2 sales worth 300 and earns 300 × 0.93 = 279.
     */
    @Test
    void auctionStatsCountRecordedPurchasesAndSales() throws Exception {
        start(Map.of(), "AuctionHouse");
        StandInPlayer alice = server.join("Alice"), bob = server.join("Bob");
        AuctionHouseIntegration ah = plugin().getAuctionHouseIntegration();
        ah.recordPurchase(alice, bob, 100);
        ah.recordSale(bob, 200);
        ah.recordPurchase(alice, 50);
        AuctionHouseIntegration.AuctionHouseStats a = ah.getPlayerStats(alice.getUniqueId()),
                b = ah.getPlayerStats(bob.getUniqueId());
        assertEquals(List.of(2, 0, 150.0, 0.0), List.of(a.getPurchases(), a.getSales(), a.getTotalSpent(), a.getTotalEarned()));
        // sale tax 5% + commission 2%
        assertEquals(List.of(0, 2, 0.0, 279.0), List.of(b.getPurchases(), b.getSales(), b.getTotalSpent(), b.getTotalEarned()));
    }

    /**
     * Closing the screen records a transaction only when the balance changed after the click:
     * unchanged, nothing is counted; raised to 600, one transaction is counted. The audit log then
     * holds that 600 entry, above the 500 threshold, and the later 800 purchase.
     */
    @Test
    void auctionCloseRecordsTheBalanceChangeAndAuditsAboveItsThreshold() throws Exception {
        start(Map.of("auction-house.large-transaction-threshold", 500.0), "AuctionHouse");
        StandInPlayer alice = server.join("Alice");
        server.openScreen(alice, "§6Auction House").setItem(0, new ItemStack(Material.DIAMOND, 4));
        server.click(alice, 0);
        server.close(alice);
        assertEquals(0, plugin().getStatsManager().getStats(alice.getUniqueId()).getTransactionsCount());

        server.openScreen(alice, "§6Auction House");
        server.click(alice, 0);
        plugin().getEconomyManager().setBalance(alice.getUniqueId(), 600);
        server.close(alice);
        assertEquals(1, plugin().getStatsManager().getStats(alice.getUniqueId()).getTransactionsCount());
        // below pay.require-confirmation-above (10000)
        plugin().getAuctionHouseIntegration().recordPurchase(alice, 800);
        assertEquals(List.of(600.0, 800.0), plugin().getAuditLogger().getAuditLog(alice.getUniqueId(), 0, Long.MAX_VALUE)
                .stream().map(AuditLogger.AuditEntry::getAmount).toList());
    }

    /**
     * With payments off, no notice reaches Alice during the first 1200 ticks, /pay answers only
     * with the refusal, and Bob keeps his starting 100.
     */
    @Test
    void payIsRefusedWhenDisabled() throws Exception {
        start(Map.of("pay.enabled", false));
        StandInPlayer alice = server.join("Alice"), bob = server.join("Bob");
        server.ticks(1200);
        assertEquals(List.of(), alice.shown());
        assertEquals(List.of("chat: Payments are disabled."), run(alice, "/pay Bob 10"));
        assertEquals(100.0, bal(bob));
    }

    /**
     * The welcome text is shown without its &a colour code, and only once even over 2400 ticks.
     * With a starting amount of 0 the new player gets neither money nor a welcome.
     */
    @Test
    void welcomeMessageComesOnceWithAStartingBalanceAboveZero() throws Exception {
        start(Map.of("starting-balance.welcome-message", "&aWelcome!"));
        StandInPlayer alice = server.join("Alice");
        server.ticks(2400);
        assertEquals(List.of("chat: Welcome!"), alice.shown());
        assertEquals(100.0, bal(alice));

        restart(Map.of("starting-balance.amount", 0.0));
        StandInPlayer gus = server.join("Gus");
        server.ticks(3600);
        assertEquals(List.of(), gus.shown());
        assertEquals(0.0, bal(gus));
    }

    /**
     * Turning off only payment-received still gives the sender an action-bar notice, while the
     * receiver sees just the chat line. With all notifications off the sender gets only the chat
     * line.
     */
    @Test
    void noticesFollowTheirSettings() throws Exception {
        start(Map.of("notifications.types.payment-received", false));
        StandInPlayer alice = server.join("Alice"), bob = server.join("Bob");
        server.ticks(1200);
        assertTrue(run(alice, "/pay Bob 10").stream().anyMatch(l -> l.startsWith("actionbar: ")));
        assertEquals(List.of("chat: You received 10.00 coins from Alice."), bob.shown());

        restart(Map.of("notifications.enabled", false));
        alice = server.join("Alice");
        assertEquals(List.of("chat: You sent 10.00 coins to Bob."), run(alice, "/pay Bob 10"));
    }

    /**
     * Animations are set in gui.yml, not config.yml, so the file is edited after the first start
     * creates it and a restart loads the change.
     */
    @Test
    void mainMenuOpensRowByRowWithAnimations() throws Exception {
        start(Map.of());
        Path gui = dir.resolve("plugins/MyEconomy/gui.yml");
        Files.writeString(gui, Files.readString(gui).replace("animations: false", "animations: true"));
        restart(Map.of());
        StandInPlayer alice = server.join("Alice");
        // The menu opens as an inventory, so no slot lines are sent as chat.
        assertFalse(run(alice, "/ecomenu").stream().anyMatch(l -> l.startsWith("slot")));
        var inv = alice.getOpenInventory().getTopInventory();
        assertNotNull(inv.getItem(4));
        // Slot 4 is filled at once, while the last slot, 53, only gets its barrier after the rows
        // have been drawn over 12 ticks.
        assertNull(inv.getItem(53));
        server.ticks(12);
        assertEquals("BARRIER", inv.getItem(53).getType().name());
    }
}
