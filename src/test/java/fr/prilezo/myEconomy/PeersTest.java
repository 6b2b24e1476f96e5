/*
 * Runs the plug-in next to the peer plug-ins it integrates with and checks what each peer sees.
 * That covers webhook posts, the Vault Economy service, the MyCore economy provider,
 * PlaceholderAPI placeholders, DecentHolograms top lists, and auction screen clicks feeding the
 * market menu. Peers are named in start, and restart reuses config.yml, so each later restart's
 * settings add to the earlier ones.
 */
package fr.prilezo.myEconomy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import eu.decentsoftware.holograms.api.DHAPI;
import fr.prilezo.mycore.api.MyCoreAPI;
import fr.prilezo.mycore.api.economy.EconomyProvider;
import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class PeersTest extends PluginTestBase {

    /**
     * Sets a balance directly, without commands.
     */
    private void set(final StandInPlayer p, final double amount) {
        plugin().getEconomyManager().setBalance(p.getUniqueId(), amount);
    }

    @Test
    void webhookPostsLargePaymentsAndAdminActionsWhenSwitchedOn() throws Exception {
        // A copy-on-write list is used because the handler runs on the HTTP server's threads while
        // the test reads the list.
        List<String> got = new CopyOnWriteArrayList<>();
        // Port 0 takes a free port, which then goes into the webhook URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            got.add(ex.getRequestHeaders().getFirst("Content-Type") + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // Code 204 with length -1 answers with no body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        http.start();
        try {
            start(Map.of("discord.enabled", true, "discord.webhook-url", "http://127.0.0.1:" + http.getAddress().getPort() + "/hook"));
            StandInPlayer alice = server.join("Alice");
            server.join("Bob");
            run(server.getConsoleSender(), "/eco give Alice 20000");
            // 15000 is above the confirmation limit, so only the admin give has been posted until
            // /pay confirm completes the payment.
            run(alice, "/pay Bob 15000");
            assertEquals(1, got.size());
            run(alice, "/pay confirm");
            assertEquals(List.of("application/json {\"content\":\"**Admin action**: CONSOLE ran give on Alice (20000.00 coins)\"}",
                    "application/json {\"content\":\"**Large transaction**: Alice paid 15000.00 coins to Bob\"}"), got);

            // With admin actions switched off, the next give posts nothing.
            restart(Map.of("discord.events.admin-actions", false));
            run(server.getConsoleSender(), "/eco give Alice 1");
            assertEquals(2, got.size());
        } finally {
            http.stop(0);
        }
    }

    /**
     * Alice has nothing before the deposit, so 50 in and 20 out leaves 30. Overdrawing, a zero
     * withdrawal and a negative deposit each fail with an error message and the unchanged balance.
     * Only the two successful calls reach the statistics.
     */
    @Test
    void vaultEconomyDepositsWithdrawsAndRefuses() throws Exception {
        start(Map.of(), "Vault");
        StandInPlayer alice = server.join("Alice");
        Economy eco = server.getServicesManager().load(Economy.class);
        EconomyResponse r = eco.depositPlayer(alice, 50);
        assertEquals(List.of(true, 50.0), List.of(r.transactionSuccess(), r.balance));
        r = eco.withdrawPlayer(alice, 20);
        assertEquals(List.of(true, 30.0), List.of(r.transactionSuccess(), r.balance));
        for (EconomyResponse f : List.of(eco.withdrawPlayer(alice, 31), eco.withdrawPlayer(alice, 0), eco.depositPlayer(alice, -5))) {
            assertFalse(f.transactionSuccess());
            assertEquals(30, f.balance);
            assertNotNull(f.errorMessage);
        }
        assertEquals("chat: [Economy] Your balance: 30.00 coins", run(alice, "/balance").get(0));
        StatsManager.PlayerStats s = plugin().getStatsManager().getStats(alice.getUniqueId());
        assertEquals(List.of(50.0, 20.0), List.of(s.getTotalEarned(), s.getTotalSpent()));
    }

    /**
     * The provider moves money as the API does: 100 deposited, 30 sent, 71 refused, leaving 70.
     */
    @Test
    void myCoreProviderAnswersBalancesAndTransfersUntilDisabled() throws Exception {
        start(Map.of(), "MyCore");
        UUID a = server.join("Alice").getUniqueId(), b = server.join("Bob").getUniqueId();
        EconomyProvider p = MyCoreAPI.getProvider(EconomyProvider.class);
        assertTrue(p.deposit(a, 100));
        assertTrue(p.transfer(a, b, 30));
        assertFalse(p.transfer(a, b, 71));
        assertEquals(List.of(70.0, 30.0), List.of(p.getBalance(a), p.getBalance(b)));
        server.stop();
        // Cleared so stopServer does not stop this server a second time after the test.
        server = null;
        // Stopping the plug-in unregisters the provider.
        assertNull(MyCoreAPI.getProvider(EconomyProvider.class));
    }

    /**
     * Alice with 1500 ranks second behind Bob's 2000 in the global, weekly and monthly lists, and
     * the short form writes 1500 as 1.5K. An unknown placeholder stays as written, and a player
     * who never joined gets an empty string.
     */
    @Test
    void placeholdersGiveRealValues() throws Exception {
        start(Map.of(), "PlaceholderAPI");
        StandInPlayer alice = server.join("Alice");
        set(alice, 1500);
        set(server.join("Bob"), 2000);
        assertEquals("1500.00|1.5K coins|1.5K|2|2|2|coins|%myeconomy_x%", PlaceholderAPI.setPlaceholders(alice,
                "%myeconomy_balance%|%myeconomy_balance_formatted%|%myeconomy_balance_short%|%myeconomy_rank%"
                        + "|%myeconomy_rank_weekly%|%myeconomy_rank_monthly%|%myeconomy_currency%|%myeconomy_x%"));
        assertEquals("", PlaceholderAPI.setPlaceholders(server.getOfflinePlayer("Zed"), "%myeconomy_balance%"));
    }

    /**
     * Creating the global hologram writes a title, a blank line and Alice's entry. After it is
     * removed directly and the server restarts, the plug-in creates it again. Deleting it through
     * the command removes it for good.
     */
    @Test
    void hologramShowsTheTopAndGoes() throws Exception {
        start(Map.of(), "DecentHolograms");
        StandInPlayer alice = server.join("Alice");
        server.op("Alice");
        set(alice, 500);
        assertEquals(List.of("chat: Hologram global created."), run(alice, "/eco hologram create global"));
        assertEquals(List.of("§6§l--- TOP GLOBAL ---", "", "§e#1 §fAlice §7- §a500.00"),
                DHAPI.getHologram("myeconomy_top_global").getLines());
        DHAPI.removeHologram("myeconomy_top_global");
        restart(Map.of(), "DecentHolograms");
        assertNotNull(DHAPI.getHologram("myeconomy_top_global"));
        // Operator status belonged to the old server, so it is granted again before the delete
        // command.
        server.op("Alice");
        assertEquals(List.of("chat: Hologram global deleted."), run(server.join("Alice"), "/eco hologram delete global"));
        assertNull(DHAPI.getHologram("myeconomy_top_global"));
    }

    /**
     * The 40 withdrawn between the two clicks becomes one learned sale of the 4 diamonds: 10 per
     * item and 640 per stack of 64. The screen's diamonds count 2 towards supply. Slot 28 of
     * /ecomenu opens the market view where the learned price appears.
     */
    @Test
    void auctionScreenClicksTeachTheMarketMenu() throws Exception {
        start(Map.of(), "AuctionHouse", "Vault");
        StandInPlayer alice = server.join("Alice");
        set(alice, 500);
        Inventory screen = server.openScreen(alice, "Auction House");
        screen.setItem(0, new ItemStack(Material.DIAMOND, 4));
        screen.setItem(1, new ItemStack(Material.DIAMOND, 64));
        server.click(alice, 0);
        server.getServicesManager().load(Economy.class).withdrawPlayer(alice, 40);
        server.click(alice, 0);
        assertEquals(2, plugin().getAuctionHouseIntegration().getDynamicPricing().getSupplyCount(Material.DIAMOND));
        server.close(alice);
        run(alice, "/ecomenu");
        // Cleared so the check sees only what the menu click sends.
        alice.clearShown();
        server.click(alice, 28);
        assertTrue(alice.shown().contains("slot 3: DIAMOND Diamond | ========================= | Price per item: 10.00 coins"
                + " | Price per stack (64): 640.00 coins |  | Source: Learned (1 sales) | Transactions: 1"), alice.shown().toString());
    }
}
