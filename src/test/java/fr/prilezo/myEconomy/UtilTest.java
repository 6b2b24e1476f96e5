/*
 * Checks the plug-in's helpers one feature per test: currency formatting under separator, locale
 * and config settings, the progress bar, the split between player and admin permissions, message
 * lookup with language fallback, and balance migration from Essentials and CMI user files. Each
 * test that needs the plug-in calls start with config overrides first, and calls restart where a
 * setting must change. The write helper puts files under the test directory, before start when
 * they must exist at load, as for the language file.
 */
package fr.prilezo.myEconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import fr.prilezo.myEconomy.constants.Permissions;
import fr.prilezo.myEconomy.gui.GUIAnimator;
import fr.prilezo.myEconomy.util.CurrencyFormatter;
import standin.StandInPlayer;
import standin.StandInSender;
import standin.StandInServer;

class UtilTest extends PluginTestBase {

    /**
     * Writes text to a path resolved against the test directory. It creates the parent folders
     * first, because Files.writeString fails when they are missing.
     */
    private void write(final String path, final String text) throws Exception {
        File file = new File(dir.toFile(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    @Test
    void formatsShortAndFullWithSeparators() throws Exception {
        start(Map.of("currency.thousand-separator", true, "currency.thousand-separator-char", " "));
        CurrencyFormatter f = new CurrencyFormatter(plugin());
        // With a space as separator, formatFull groups by three digits and keeps two decimals, so
        // 1234567.891 becomes 1 234 567.89.
        assertEquals("1 234 567.89", f.formatFull(1234567.891));
        assertEquals("-123 456.00", f.formatFull(-123456));
        // Below 1000 an amount keeps two decimals. Above that it is scaled to one decimal with K,
        // M, B or T, so 1500 gives 1.5K and 1.2e12 gives 1.2T, while -5000 is expected in full
        // form.
        assertEquals(List.of("999.50", "1.5K", "2.5M", "3.0B", "1.2T", "-5000.00"),
                Stream.of(999.5, 1500.0, 2.5e6, 3e9, 1.2e12, -5000.0).map(f::formatShort).toList());
        // An amount of exactly 1 takes the singular name, coin.
        assertEquals("1.00 coin", f.formatWithCurrency(1, false));
        Locale locale = Locale.getDefault();
        // The formatter was built before the switch, yet under the French locale it gives a comma
        // decimal mark while keeping the configured space, so the locale is read on each call.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("1 234 567,89", f.formatFull(1234567.891));
        } finally {
            // Restored in finally, so a failed assertion cannot leave the French locale set for
            // later tests.
            Locale.setDefault(locale);
        }
        restart(Map.of("currency.short-format", false, "currency.decimals", 0));
        // A new formatter is built because f belongs to the plug-in from before the restart. With
        // short format off and zero decimals, 1500 prints whole and takes the plural name.
        assertEquals("1 500 coins", new CurrencyFormatter(plugin()).formatWithCurrency(1500));
    }

    @Test
    void progressBarFillsTheTruncatedRatio() {
        // Value 3 of max 4 over 3 cells gives 3/4 × 3 = 2.25, truncated to 2 filled §a cells and 1
        // empty §7 cell inside §7 brackets.
        assertEquals("§7[§a█§a█§7█§7]", GUIAnimator.formatProgressBar(3, 4, 3));
    }

    @Test
    void playersHoldThePlayerPermissionsAndOpsTheAdminOnes() throws Exception {
        start(Map.of());
        StandInPlayer bob = server.join("Bob"), olga = server.join("Olga");
        // Only Olga is made operator, so Bob acts as a plain player and Olga as an admin.
        server.op("Olga");
        for (String p : Permissions.getPlayerPermissions()) {
            assertTrue(Permissions.isPlayerPermission(p) && bob.hasPermission(p), p);
        }
        for (String p : Permissions.getAdminPermissions()) {
            assertTrue(Permissions.isAdminPermission(p) && !bob.hasPermission(p) && olga.hasPermission(p), p);
        }
        // The two sets do not overlap: BALANCE_OTHERS is not a player permission and PLAYER is not
        // an admin one.
        assertFalse(Permissions.isPlayerPermission(Permissions.BALANCE_OTHERS) || Permissions.isAdminPermission(Permissions.PLAYER));
    }

    @Test
    void messagesFillPlaceholdersAndFallBack() throws Exception {
        // The written file overrides only balance-own. {balance} is filled at both places,
        // {prefix} gives the French prefix and {coins} gives the singular name at 0.
        write("plugins/MyEconomy/languages/messages_fr.yml", "balance-own: '{prefix} &7Solde {balance}/{balance} {coins}'\n");
        start(Map.of("general.language", "fr"));
        assertEquals(List.of("chat: [Économie] Solde 0.00/0.00 coin"), run(server.join("Alice"), "/balance"));
        LanguageManager lang = plugin().getLanguageManager();
        // pay-usage is absent from the written file yet still comes out in French.
        assertEquals("§cUtilisation : /pay <joueur> <montant>", lang.getMessage("pay-usage"));
        // An unknown key gives a red text naming it rather than null.
        assertEquals("§c[Missing message: nope]", lang.getMessage("nope"));
        // An unknown language code passed per call falls back to English.
        assertEquals("§cUsage: /pay <player> <amount>", lang.getMessage("pay-usage", "xx"));
        // Set as the server language, the unknown code also falls back to English, prefix
        // included.
        restart(Map.of("general.language", "xx"));
        assertEquals(List.of("chat: [Economy] Your balance: 0.00 coin"), run(server.join("Alice"), "/balance"));
    }

    @Test
    void migratesEssentialsAndCmiBalances() throws Exception {
        // offlineUuid gives each name a fixed UUID, so files named by it match the players.
        UUID a = StandInServer.offlineUuid("Alice"), b = StandInServer.offlineUuid("Bob"), c = StandInServer.offlineUuid("Carol");
        write("plugins/Essentials/userdata/" + a + ".yml", "money: 250.5\n");
        write("plugins/Essentials/userdata/" + b + ".yml", "money: 0\n");
        // Bob's zero balance and notes.yml, whose name is no UUID, are expected not to count,
        // which leaves 1 migrated Essentials account.
        write("plugins/Essentials/userdata/notes.yml", "money: 9\n");
        start(Map.of());
        StandInSender console = server.getConsoleSender();
        // CMI is tried before its folder exists, and the reply names the absolute path it looked
        // in.
        assertEquals(List.of("chat: Source data not found: " + new File(dir.toFile(), "plugins/CMI/userdata").getAbsolutePath()),
                run(console, "/eco migrate cmi"));
        // The CMI balance is read both nested under Stats and at the top level, so both files
        // count, giving 2 accounts.
        write("plugins/CMI/userdata/" + b + ".yml", "Stats:\n  Balance: 75\n");
        write("plugins/CMI/userdata/" + c + ".yml", "Balance: 20\n");
        assertEquals(List.of("chat: Migrated 1 accounts from Essentials."), run(console, "/eco migrate essentials"));
        // The source name matches regardless of case.
        assertEquals(List.of("chat: Migrated 2 accounts from CMI."), run(console, "/eco migrate CMI"));
        EconomyManager eco = plugin().getEconomyManager();
        // Bob had 0 in Essentials, so his balance comes from CMI's 75.
        assertEquals(List.of(250.5, 75.0, 20.0), List.of(eco.getBalance(a), eco.getBalance(b), eco.getBalance(c)));
        assertEquals(List.of("chat: Unknown source: x. Use essentials, essx or cmi."), run(console, "/eco migrate x"));
    }
}
