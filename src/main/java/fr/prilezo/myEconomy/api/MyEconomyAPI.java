/*
 * Gives other plugins one entry point into the economy. Balance queries and changes go to the
 * economy manager, and successful changes are also recorded through StatsManager. Auction pricing,
 * item registration and market prices are forwarded to optional integrations, with fixed fallbacks
 * when those are absent. The singleton is built lazily from the running plugin instance, and each
 * Player overload only unwraps the UUID.
 */
package fr.prilezo.myEconomy.api;

import fr.prilezo.myEconomy.MyEconomy;
import fr.prilezo.myEconomy.integration.DynamicPricingSystem;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MyEconomyAPI {

    private static MyEconomyAPI instance;
    private final MyEconomy plugin;

    private MyEconomyAPI(MyEconomy plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds the instance on the first call made while MyEconomy.getInstance() is non-null. Until
     * then this returns null; afterwards it keeps returning the same object.
     */
    public static MyEconomyAPI getInstance() {
        if (instance == null && MyEconomy.getInstance() != null) {
            instance = new MyEconomyAPI(MyEconomy.getInstance());
        }
        return instance;
    }

    public double getBalance(UUID playerId) {
        return plugin.getEconomyManager().getBalance(playerId);
    }

    public double getBalance(Player player) {
        return getBalance(player.getUniqueId());
    }

    /**
     * Setting a balance directly records no stats.
     */
    public void setBalance(UUID playerId, double amount) {
        plugin.getEconomyManager().setBalance(playerId, amount);
    }

    public void setBalance(Player player, double amount) {
        setBalance(player.getUniqueId(), amount);
    }

    /**
     * The economy manager's addBalance gives back no result here, so every call is recorded as
     * "earned".
     */
    public void addBalance(UUID playerId, double amount) {
        plugin.getEconomyManager().addBalance(playerId, amount);
        plugin.getStatsManager().recordTransaction(playerId, amount, "earned");
    }

    public void addBalance(Player player, double amount) {
        addBalance(player.getUniqueId(), amount);
    }

    public boolean removeBalance(UUID playerId, double amount) {
        // Stats are recorded only when the withdrawal succeeds, so a refused removal leaves totals
        // and counts untouched.
        boolean success = plugin.getEconomyManager().removeBalance(playerId, amount);
        if (success) {
            plugin.getStatsManager().recordTransaction(playerId, amount, "spent");
        }
        return success;
    }

    public boolean removeBalance(Player player, double amount) {
        return removeBalance(player.getUniqueId(), amount);
    }

    public boolean hasBalance(UUID playerId, double amount) {
        return plugin.getEconomyManager().hasBalance(playerId, amount);
    }

    public boolean hasBalance(Player player, double amount) {
        return hasBalance(player.getUniqueId(), amount);
    }

    public boolean transfer(UUID from, UUID to, double amount) {
        boolean success = plugin.getEconomyManager().transfer(from, to, amount);
        // A successful transfer writes two stat entries: "sent" for the payer, then "received" for
        // the payee.
        if (success) {
            plugin.getStatsManager().recordTransaction(from, amount, "sent");
            plugin.getStatsManager().recordTransaction(to, amount, "received");
        }
        return success;
    }

    public boolean transfer(Player from, Player to, double amount) {
        return transfer(from.getUniqueId(), to.getUniqueId(), amount);
    }

    public String getCurrencyName() {
        return plugin.getConfigManager().getCurrencyName();
    }

    /**
     * Amounts of 1 or less, including 0 and negatives, take the singular name. For example, 1
     * gives "1.00 <singular>" and 2.5 gives "2.50 <plural>", using two decimals in the default
     * locale.
     */
    public String format(double amount) {
        String currency = amount <= 1
                ? plugin.getConfigManager().getCurrencySingular()
                : plugin.getConfigManager().getCurrencyPlural();
        return String.format("%.2f %s", amount, currency);
    }

    /**
     * Writes only to the audit log; stats are not touched.
     */
    public void logTransaction(String type, UUID playerId, UUID targetId, double amount, String details) {
        plugin.getAuditLogger().logTransaction(type, playerId, targetId, amount, details);
    }

    public double getSuggestedAuctionPrice(ItemStack item, int stackCount) {
        // Returns 0 when the auction integration or its dynamic pricing is absent.
        if (plugin.getAuctionHouseIntegration() == null || plugin.getAuctionHouseIntegration().getDynamicPricing() == null) {
            return 0;
        }
        return plugin.getAuctionHouseIntegration().getDynamicPricing().calculateSuggestedPrice(item, stackCount);
    }

    public DynamicPricingSystem.PriceValidationResult validateAuctionPrice(ItemStack item, double proposedPrice, int stackCount) {
        if (plugin.getAuctionHouseIntegration() == null || plugin.getAuctionHouseIntegration().getDynamicPricing() == null) {
            // The fallback is built from true, 0 and Double.MAX_VALUE with a note that pricing is
            // disabled, so callers always get a non-null result.
            return new DynamicPricingSystem.PriceValidationResult(true, 0, Double.MAX_VALUE, "Dynamic pricing system disabled");
        }
        return plugin.getAuctionHouseIntegration().getDynamicPricing().validatePrice(item, proposedPrice, stackCount);
    }

    public void registerAuctionItem(ItemStack item, int stackCount) {
        // Without the auction integration, this call and removeAuctionItem do nothing.
        if (plugin.getAuctionHouseIntegration() != null) {
            plugin.getAuctionHouseIntegration().registerItemForSale(item, stackCount);
        }
    }

    public void removeAuctionItem(ItemStack item, int stackCount) {
        if (plugin.getAuctionHouseIntegration() != null) {
            plugin.getAuctionHouseIntegration().removeItemFromSale(item, stackCount);
        }
    }

    public double getMarketPrice(Material material) {
        // Returns 0 when market intelligence is absent.
        if (plugin.getMarketIntelligence() == null) {
            return 0;
        }
        return plugin.getMarketIntelligence().getPricePerItem(material);
    }
}
