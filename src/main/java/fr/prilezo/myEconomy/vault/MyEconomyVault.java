/*
 * Adapts the plugin's economy to Vault's Economy interface. Each overload taking a name or a world
 * ends in the OfflinePlayer form, which uses the player's UUID with EconomyManager. Deposits and
 * withdrawals refuse non-positive amounts first, then change the balance, record a stats entry and
 * report the balance read back after the change. Account methods answer as if every player already
 * has one, and every bank method answers NOT_IMPLEMENTED. Currency names, decimals and formatting
 * are read from the config on each call, so a reload changes them without a new instance.
 */
package fr.prilezo.myEconomy.vault;

import fr.prilezo.myEconomy.EconomyManager;
import fr.prilezo.myEconomy.MyEconomy;
import fr.prilezo.myEconomy.util.CurrencyFormatter;

import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Exposes EconomyManager as Vault's Economy. Player names resolve through
 * Bukkit.getOfflinePlayer, world names are ignored (one balance per player), and there are no
 * banks. Deposits and withdrawals feed StatsManager the way MyEconomyAPI does.
 */
public class MyEconomyVault implements Economy {
    private final MyEconomy plugin;
    private final EconomyManager economyManager;

    public MyEconomyVault(MyEconomy plugin) {
        this.plugin = plugin;
        // Captured once, like MyEconomyProvider: the EconomyManager must exist before this.
        this.economyManager = plugin.getEconomyManager();
    }

    /**
     * Follows the plugin's own enabled state, so Vault sees the economy as off once the plugin
     * disables.
     */
    @Override
    public boolean isEnabled() {
        return plugin.isEnabled();
    }

    @Override
    public String getName() {
        return plugin.getName();
    }

    @Override
    public int fractionalDigits() {
        return plugin.getConfigManager().getCurrencyDecimals();
    }

    /**
     * Full amount with the configured decimals, separator and currency name, never the short form,
     * like MyEconomyAPI.format.
     */
    @Override
    public String format(double amount) {
        return new CurrencyFormatter(plugin).formatWithCurrency(amount, false);
    }

    @Override
    public String currencyNamePlural() {
        return plugin.getConfigManager().getCurrencyPlural();
    }

    @Override
    public String currencyNameSingular() {
        return plugin.getConfigManager().getCurrencySingular();
    }

    // ========== ACCOUNTS ==========

    /**
     * Every player has a balance (0 until one is set), so every account exists already and
     * there is nothing to create.
     */
    @Override
    public boolean hasAccount(OfflinePlayer player) {
        return true;
    }

    @Override
    public boolean hasAccount(String playerName) {
        // Names go through Bukkit.getOfflinePlayer, and the player form answers true regardless,
        // so any name has an account.
        return hasAccount(Bukkit.getOfflinePlayer(playerName));
    }

    @Override
    public boolean hasAccount(String playerName, String worldName) {
        // The world is dropped because there is one balance per player across all worlds.
        return hasAccount(playerName);
    }

    @Override
    public boolean hasAccount(OfflinePlayer player, String worldName) {
        return hasAccount(player);
    }

    @Override
    public boolean createPlayerAccount(OfflinePlayer player) {
        // Nothing is ever created, so this answers false; hasAccount already answers true for
        // everyone.
        return false;
    }

    @Override
    public boolean createPlayerAccount(String playerName) {
        return createPlayerAccount(Bukkit.getOfflinePlayer(playerName));
    }

    @Override
    public boolean createPlayerAccount(String playerName, String worldName) {
        return createPlayerAccount(playerName);
    }

    @Override
    public boolean createPlayerAccount(OfflinePlayer player, String worldName) {
        return createPlayerAccount(player);
    }

    // ========== BALANCES ==========

    @Override
    public double getBalance(OfflinePlayer player) {
        // Keyed by UUID, so a player who changes name keeps the same balance.
        return economyManager.getBalance(player.getUniqueId());
    }

    @Override
    public double getBalance(String playerName) {
        return getBalance(Bukkit.getOfflinePlayer(playerName));
    }

    @Override
    public double getBalance(String playerName, String worldName) {
        return getBalance(playerName);
    }

    @Override
    public double getBalance(OfflinePlayer player, String worldName) {
        return getBalance(player);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        // The check is left to EconomyManager.hasBalance; no stats are written for a check.
        return economyManager.hasBalance(player.getUniqueId(), amount);
    }

    @Override
    public boolean has(String playerName, double amount) {
        return has(Bukkit.getOfflinePlayer(playerName), amount);
    }

    @Override
    public boolean has(String playerName, String worldName, double amount) {
        return has(playerName, amount);
    }

    @Override
    public boolean has(OfflinePlayer player, String worldName, double amount) {
        return has(player, amount);
    }

    /**
     * Stats record "spent" only when the removal succeeded, as MyEconomyAPI.removeBalance does.
     */
    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        // Zero and negative amounts stop here and never reach removeBalance; the response still
        // carries the current balance, so withdrawing -5 from 100 gives FAILURE with balance 100.
        if (amount <= 0) {
            return new EconomyResponse(amount, getBalance(player), ResponseType.FAILURE, "Cannot withdraw a non-positive amount");
        }
        // A false answer is reported as insufficient funds, and no stats entry is written for it.
        if (!economyManager.removeBalance(player.getUniqueId(), amount)) {
            return new EconomyResponse(amount, getBalance(player), ResponseType.FAILURE, "Insufficient funds");
        }
        plugin.getStatsManager().recordTransaction(player.getUniqueId(), amount, "spent");
        // The balance is read again after the change, so withdrawing 30 from 100 reports 70.
        return new EconomyResponse(amount, getBalance(player), ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        return withdrawPlayer(Bukkit.getOfflinePlayer(playerName), amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, String worldName, double amount) {
        return withdrawPlayer(playerName, amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, String worldName, double amount) {
        return withdrawPlayer(player, amount);
    }

    /**
     * Stats record "earned", as MyEconomyAPI.addBalance does.
     */
    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        // Zero and negative amounts stop here before addBalance, so the balance is left as it was.
        if (amount <= 0) {
            return new EconomyResponse(amount, getBalance(player), ResponseType.FAILURE, "Cannot deposit a non-positive amount");
        }
        // addBalance gives no failure answer here, so every positive deposit reports SUCCESS.
        economyManager.addBalance(player.getUniqueId(), amount);
        plugin.getStatsManager().recordTransaction(player.getUniqueId(), amount, "earned");
        // Read back after the change, so depositing 25 onto 100 reports 125.
        return new EconomyResponse(amount, getBalance(player), ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(String playerName, double amount) {
        return depositPlayer(Bukkit.getOfflinePlayer(playerName), amount);
    }

    @Override
    public EconomyResponse depositPlayer(String playerName, String worldName, double amount) {
        return depositPlayer(playerName, amount);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, String worldName, double amount) {
        return depositPlayer(player, amount);
    }

    // ========== BANKS (not supported) ==========

    @Override
    public boolean hasBankSupport() {
        // Bank support is off, and every bank method below answers through noBanks.
        return false;
    }

    @Override
    public List<String> getBanks() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public EconomyResponse createBank(String name, OfflinePlayer player) {
        return noBanks();
    }

    @Override
    public EconomyResponse deleteBank(String name) {
        return noBanks();
    }

    @Override
    public EconomyResponse bankBalance(String name) {
        return noBanks();
    }

    @Override
    public EconomyResponse bankHas(String name, double amount) {
        return noBanks();
    }

    @Override
    public EconomyResponse bankWithdraw(String name, double amount) {
        return noBanks();
    }

    @Override
    public EconomyResponse bankDeposit(String name, double amount) {
        return noBanks();
    }

    @Override
    public EconomyResponse isBankOwner(String name, OfflinePlayer player) {
        return noBanks();
    }

    @Override
    public EconomyResponse isBankMember(String name, OfflinePlayer player) {
        return noBanks();
    }

    private EconomyResponse noBanks() {
        // Zero amount and balance with NOT_IMPLEMENTED, the same answer for every bank method.
        return new EconomyResponse(0, 0, ResponseType.NOT_IMPLEMENTED, "Banks are not supported");
    }
}
