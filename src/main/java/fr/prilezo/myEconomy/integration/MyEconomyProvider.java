/*
 * Exposes the plugin's balance store through the shared EconomyProvider interface. Nearly every
 * call is delegated directly to EconomyManager, and currency names come from the config manager.
 * The provider adds a few rules of its own: it turns down non-positive deposits, builds a
 * formatted amount string, and derives a player's rank from the top-balance list.
 */
package fr.prilezo.myEconomy.integration;

import fr.prilezo.myEconomy.EconomyManager;
import fr.prilezo.myEconomy.MyEconomy;
import fr.prilezo.mycore.api.economy.EconomyProvider;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class MyEconomyProvider implements EconomyProvider {
    private final MyEconomy plugin;
    private final EconomyManager economyManager;

    public MyEconomyProvider(MyEconomy plugin) {
        this.plugin = plugin;
        // The manager is captured once here, so the plugin must have created it before this
        // provider is built.
        this.economyManager = plugin.getEconomyManager();
    }

    @Override
    public String getProviderName() {
        return "MyEconomy";
    }

    @Override
    public String getProviderVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean isEnabled() {
        return plugin.isEnabled();
    }

    @Override
    public double getBalance(Player player) {
        return economyManager.getBalance(player);
    }

    @Override
    public double getBalance(UUID uuid) {
        return economyManager.getBalance(uuid);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        // An offline player is resolved to its UUID, so this gives the same result as the UUID
        // overload.
        return economyManager.getBalance(player.getUniqueId());
    }

    @Override
    public boolean hasBalance(Player player, double amount) {
        return economyManager.hasBalance(player, amount);
    }

    @Override
    public boolean hasBalance(UUID uuid, double amount) {
        return economyManager.hasBalance(uuid, amount);
    }

    @Override
    public boolean deposit(Player player, double amount) {
        // Zero or negative deposits are turned down here before reaching the manager. Withdrawals
        // get no such check at this level.
        if (amount <= 0) return false;
        economyManager.addBalance(player, amount);
        return true;
    }

    @Override
    public boolean deposit(UUID uuid, double amount) {
        if (amount <= 0) return false;
        economyManager.addBalance(uuid, amount);
        return true;
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        // The returned boolean is passed straight back from the manager.
        return economyManager.removeBalance(player, amount);
    }

    @Override
    public boolean withdraw(UUID uuid, double amount) {
        return economyManager.removeBalance(uuid, amount);
    }

    @Override
    public boolean setBalance(UUID uuid, double amount) {
        // False when the manager's database write failed.
        return economyManager.setBalance(uuid, amount);
    }

    @Override
    public boolean transfer(Player from, Player to, double amount) {
        return economyManager.transfer(from, to, amount);
    }

    @Override
    public boolean transfer(UUID from, UUID to, double amount) {
        return economyManager.transfer(from, to, amount);
    }

    @Override
    public String getCurrencySingular() {
        return plugin.getConfigManager().getCurrencySingular();
    }

    @Override
    public String getCurrencyPlural() {
        return plugin.getConfigManager().getCurrencyPlural();
    }

    @Override
    public String getCurrencySymbol() {
        return plugin.getConfigManager().getCurrencySymbol();
    }

    @Override
    public String format(double amount) {
        // Amounts up to 1 take the singular name, so 1 formats as "1.00" plus the singular and 2.5
        // as "2.50" plus the plural; the symbol is not used.
        String currency = amount <= 1 ? getCurrencySingular() : getCurrencyPlural();
        return String.format("%.2f %s", amount, currency);
    }

    @Override
    public Map<UUID, Double> getTopBalances(int limit) {
        return economyManager.getTopBalances(limit);
    }

    @Override
    public int getPlayerRank(UUID uuid) {
        // Rank is the 1-based position in the iteration order of the manager's top 1000, so that
        // order has to follow the balance ranking.
        Map<UUID, Double> top = economyManager.getTopBalances(1000);
        int rank = 1;
        for (UUID topUuid : top.keySet()) {
            if (topUuid.equals(uuid)) return rank;
            rank++;
        }
        // A player outside the top 1000, or unknown, gets -1.
        return -1;
    }
}
