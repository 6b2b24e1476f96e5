// Stand-in for the core plug-in API (stubs/): only what the plug-in and the stand-in host call.
package fr.prilezo.mycore.api.economy;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Balances, payments, currency names and rankings of the economy plug-in in use. */
public interface EconomyProvider {

    String getProviderName();

    String getProviderVersion();

    boolean isEnabled();

    double getBalance(Player player);

    double getBalance(UUID uuid);

    double getBalance(OfflinePlayer player);

    boolean hasBalance(Player player, double amount);

    boolean hasBalance(UUID uuid, double amount);

    boolean deposit(Player player, double amount);

    boolean deposit(UUID uuid, double amount);

    boolean withdraw(Player player, double amount);

    boolean withdraw(UUID uuid, double amount);

    boolean setBalance(UUID uuid, double amount);

    boolean transfer(Player from, Player to, double amount);

    boolean transfer(UUID from, UUID to, double amount);

    String getCurrencySingular();

    String getCurrencyPlural();

    String getCurrencySymbol();

    String format(double amount);

    /** Balances by player, highest first, at most limit of them. */
    Map<UUID, Double> getTopBalances(int limit);

    /** The 1-based place in the ranking, or -1 when outside it. */
    int getPlayerRank(UUID uuid);
}
