/*
 * Checks a first start with default settings. The data files are created, a joining player gets
 * the starting 100, and an admin /eco set is saved. After a restart the stored balance and a
 * backup are present.
 */
package fr.prilezo.myEconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class StartTest extends PluginTestBase {

    @Test
    void enablesAndGivesTheStartingBalanceThatSurvivesARestart() throws Exception {
        start(Map.of());
        File data = new File(dir.toFile(), "plugins/MyEconomy");
        // These files must exist right after enabling, before any player joins.
        for (String name : new String[] {"config.yml", "gui.yml", "languages/messages_ja.yml", "balances.yml", "stats.yml", "audit.log"}) {
            assertTrue(new File(data, name).exists(), name);
        }
        StandInPlayer alice = server.join("Alice");
        server.ticks(1200);
        assertEquals("chat: [Economy] Your balance: 100.00 coins", run(alice, "/balance").get(0));
        run(server.getConsoleSender(), "/eco set Alice 0");
        // The set to 0 is checked after more ticks, then reversed to 100 so the restart can show
        // the saved value.
        server.ticks(1200);
        assertEquals(0.0, plugin().getEconomyManager().getBalance(alice.getUniqueId()));
        run(server.getConsoleSender(), "/eco set Alice 100");

        restart(Map.of());
        assertEquals(100.0, plugin().getEconomyManager().getBalance(alice.getUniqueId()));
        // At least one backup exists once the server has been stopped and started again.
        assertTrue(new File(data, "backups").list().length > 0);
    }
}
