/*
 * Drives the public MyEconomyAPI, and the managers behind it, against a freshly started plug-in.
 * It covers balance transfers and the statistics they record, money formatting, auction price
 * suggestions and checks, market statistics learned from recorded sales, and the per-player
 * notification queue. Each test calls start with its settings and optional peer plug-ins, then
 * goes through api(). api() clears the API's cached instance so it binds to this test's plug-in
 * rather than an earlier one.
 */
package fr.prilezo.myEconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import fr.prilezo.myEconomy.api.MyEconomyAPI;
import fr.prilezo.myEconomy.integration.DynamicPricingSystem.PriceValidationResult;
import fr.prilezo.myEconomy.market.MarketIntelligence;
import fr.prilezo.myEconomy.notifications.NotificationManager;
import fr.prilezo.myEconomy.notifications.NotificationManager.Notification;
import fr.prilezo.myEconomy.notifications.NotificationManager.NotificationType;
import standin.StandInPlayer;

class ApiTest extends PluginTestBase {

    /** The API keeps the first plug-in instance it saw; each test starts a new one. */
    private static MyEconomyAPI api() throws Exception {
        // Reflection is needed because instance is a private static field; setting it to null
        // makes getInstance look up the current plug-in again.
        Field f = MyEconomyAPI.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return MyEconomyAPI.getInstance();
    }

    /**
     * Alice starts at 100: sending 30 leaves 70, so 71 is refused, and sending to oneself is
     * refused even when affordable. Only the successful transfer reaches the statistics: 30 spent
     * and one transaction for Alice, 30 earned and one transaction for Bob. Without the
     * AuctionHouse peer the suggestion is 0 and even 1e9 passes the check.
     */
    @Test
    void transfersWithStatsFormatsAndAnswersWithoutAuctionPlugin() throws Exception {
        start(Map.of());
        UUID a = server.join("Alice").getUniqueId(), b = server.join("Bob").getUniqueId();
        MyEconomyAPI api = api();
        api.setBalance(a, 100);
        assertTrue(api.transfer(a, b, 30));
        assertFalse(api.transfer(a, b, 71));
        assertFalse(api.transfer(a, a, 1));
        assertEquals(List.of(70.0, 30.0), List.of(api.getBalance(a), api.getBalance(b)));
        StatsManager.PlayerStats sa = plugin().getStatsManager().getStats(a), sb = plugin().getStatsManager().getStats(b);
        assertEquals(List.of(30.0, 0.0, 1, 0.0, 30.0, 1), List.of(sa.getTotalSpent(), sa.getTotalEarned(), sa.getTransactionsCount(),
                sb.getTotalSpent(), sb.getTotalEarned(), sb.getTransactionsCount()));
        // Exactly 1 takes the singular and anything else the plural, both with two decimals.
        assertEquals("1.00 coin", api.format(1));
        assertEquals("1.50 coins", api.format(1.5));
        ItemStack log = new ItemStack(Material.OAK_LOG);
        assertEquals(0, api.getSuggestedAuctionPrice(log, 1));
        assertTrue(api.validateAuctionPrice(log, 1e9, 1).isAcceptable());
    }

    /**
     * Supply thresholds of 2 and 10 stacks decide how far the suggested price falls as listings
     * grow.
     */
    @Test
    void auctionPricesFollowSupplyAndLearnedPrices() throws Exception {
        start(Map.of("auction-house.dynamic-pricing.low-supply-threshold", 2,
                "auction-house.dynamic-pricing.high-supply-threshold", 10), "AuctionHouse");
        MyEconomyAPI api = api();
        ItemStack log = new ItemStack(Material.OAK_LOG);
        // With no registered supply the oak log gets its base suggestion of 40.
        assertEquals(40, api.getSuggestedAuctionPrice(log, 1));
        api.registerAuctionItem(log, 6);
        // Six stacks, between the thresholds, lower the suggestion to 21.5; ten stacks, at the
        // high threshold, drop it to 3.
        assertEquals(21.5, api.getSuggestedAuctionPrice(log, 1));
        api.registerAuctionItem(log, 4);
        assertEquals(3, api.getSuggestedAuctionPrice(log, 1));
        // Removing 20 stacks when only 10 are registered brings the suggestion back to the
        // zero-supply value of 40.
        api.removeAuctionItem(log, 20);
        assertEquals(40, api.getSuggestedAuctionPrice(log, 1));
        assertEquals(50, api.getSuggestedAuctionPrice(new ItemStack(Material.PAPER), 1));

        // 60, which is 1.5 times the suggestion of 40, is still accepted; 60.5 is refused with a
        // reason naming the suggestion and the supply.
        assertTrue(api.validateAuctionPrice(log, 60, 1).isAcceptable());
        PriceValidationResult high = api.validateAuctionPrice(log, 60.5, 1);
        assertFalse(high.isAcceptable());
        assertEquals("Price too high. Suggested price: 40.00 (supply: 0 stacks)", high.getReason());

        // A sale of 64 diamonds for 32 teaches a market price of 0.5 per item, and that learned
        // price moves the diamond suggestion to 41.6.
        plugin().getMarketIntelligence().recordTransaction(Material.DIAMOND, 32, 64, "auction-sale");
        assertEquals(0.5, api.getMarketPrice(Material.DIAMOND));
        assertEquals(41.6, api.getSuggestedAuctionPrice(new ItemStack(Material.DIAMOND), 1), 1e-9);
    }

    /**
     * Two STONE sales give per-item prices of 10 (10 for 1) and 20 (60 for 3). That makes a plain
     * average of 15, a quantity-weighted (10+60)/4 = 17.5, a median of 20 (the upper of two), a
     * range of 10 to 20, a volatility of 5 around the mean, 2 transactions and 4 items. With this
     * low volatility the confidence price is the weighted average.
     */
    @Test
    void marketStatisticsWeighByQuantityAndTrustTheMedianWhenVolatile() throws Exception {
        start(Map.of());
        MarketIntelligence market = plugin().getMarketIntelligence();
        market.recordTransaction(Material.STONE, 10, 1, "sale");
        assertEquals(10, market.getPricePerItem(Material.STONE));
        market.recordTransaction(Material.STONE, 60, 3, "sale");
        MarketIntelligence.MarketStats s = market.getMarketStats(Material.STONE);
        assertEquals(List.of(15.0, 17.5, 20.0, 10.0, 20.0, 5.0, 2, 4), List.of(s.averagePrice, s.weightedAveragePrice,
                s.medianPrice, s.minPrice, s.maxPrice, s.volatility, s.transactionCount, s.totalVolume));
        assertEquals(17.5, s.getConfidencePrice());
        // A sale at 100 per item makes the prices 10, 20 and 100. The negative total is not
        // recorded, so the count is 3, and with the spread now high the confidence price switches
        // to the median of 20.
        market.recordTransaction(Material.STONE, 100, 1, "sale");
        market.recordTransaction(Material.STONE, -5, 1, "sale");
        s = market.getMarketStats(Material.STONE);
        assertEquals(List.of(3, 20.0), List.of(s.transactionCount, s.getConfidencePrice()));
        // The price for 2 items still uses the weighted average: (10+60+100)/5 = 34, times 2 = 68.
        // A material never sold gives 0.
        assertEquals(68, market.getMarketPrice(Material.STONE, 2));
        assertEquals(0, market.getMarketPrice(Material.COAL, 2));
    }

    /**
     * Alice gets four queued notices with priorities 1, 3, 5 and 4.
     */
    @Test
    void queuedNotificationsComeOneAtATimeHighestPriorityFirst() throws Exception {
        start(Map.of());
        StandInPlayer alice = server.join("Alice");
        NotificationManager n = plugin().getNotificationManager();
        n.queueNotification(alice, new Notification("a", NotificationType.CHAT, 1));
        n.queueNotification(alice, new Notification("b", NotificationType.TITLE, 3));
        n.queueNotification(alice, new Notification("c", NotificationType.ACTIONBAR, 5));
        n.queueNotification(alice, new Notification("d", NotificationType.SUBTITLE, 4));
        // The first notice reaches an idle queue and shows at once; the others wait.
        assertEquals(List.of("chat: a"), alice.shown());
        server.ticks(20);
        // Each further 20 ticks shows the highest priority left: c (5), then d (4) as a subtitle
        // under an empty title, then b (3) as a title.
        assertEquals(List.of("chat: a", "actionbar: c"), alice.shown());
        server.ticks(40);
        assertEquals(List.of("chat: a", "actionbar: c", "title:  | d", "title: b | "), alice.shown());
        // After quitting and joining again a new notice is still delivered, and the new player
        // object shows only e.
        server.quit("Alice");
        alice = server.join("Alice");
        n.queueNotification(alice, new Notification("e", NotificationType.CHAT, 1));
        server.ticks(20);
        assertEquals(List.of("chat: e"), alice.shown());
    }
}
