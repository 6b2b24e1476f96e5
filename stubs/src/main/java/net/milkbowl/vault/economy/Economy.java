// Stand-in for the Vault API (stubs/): only what an economy provider answers.
package net.milkbowl.vault.economy;

import java.util.List;

import org.bukkit.OfflinePlayer;

/** The economy service: accounts, balances (optionally by world), currency names, formatting and banks. */
public interface Economy {

    boolean isEnabled();

    String getName();

    /** Digits after the decimal point, or -1 when amounts are not rounded. */
    int fractionalDigits();

    String format(double amount);

    String currencyNamePlural();

    String currencyNameSingular();

    boolean hasAccount(String playerName);

    boolean hasAccount(OfflinePlayer player);

    boolean hasAccount(String playerName, String worldName);

    boolean hasAccount(OfflinePlayer player, String worldName);

    boolean createPlayerAccount(String playerName);

    boolean createPlayerAccount(OfflinePlayer player);

    boolean createPlayerAccount(String playerName, String worldName);

    boolean createPlayerAccount(OfflinePlayer player, String worldName);

    double getBalance(String playerName);

    double getBalance(OfflinePlayer player);

    double getBalance(String playerName, String worldName);

    double getBalance(OfflinePlayer player, String worldName);

    boolean has(String playerName, double amount);

    boolean has(OfflinePlayer player, double amount);

    boolean has(String playerName, String worldName, double amount);

    boolean has(OfflinePlayer player, String worldName, double amount);

    EconomyResponse withdrawPlayer(String playerName, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(String playerName, String worldName, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, String worldName, double amount);

    EconomyResponse depositPlayer(String playerName, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(String playerName, String worldName, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, String worldName, double amount);

    boolean hasBankSupport();

    List<String> getBanks();

    /**
     * Unlike Vault's Economy, this stub declares createBank, isBankOwner and isBankMember only
     * with an OfflinePlayer, not their older forms that take a player name as a String.
     */
    EconomyResponse createBank(String name, OfflinePlayer player);

    EconomyResponse deleteBank(String name);

    EconomyResponse bankBalance(String name);

    EconomyResponse bankHas(String name, double amount);

    EconomyResponse bankWithdraw(String name, double amount);

    EconomyResponse bankDeposit(String name, double amount);

    EconomyResponse isBankOwner(String name, OfflinePlayer player);

    EconomyResponse isBankMember(String name, OfflinePlayer player);
}
