/*
 * Answers PlaceholderAPI requests under the "myeconomy" prefix for one player. Each request reads
 * that player's balance once, then formats it through CurrencyFormatter, picks a currency word, or
 * finds the player's position in a RankingManager top list. Returning true from persist() keeps
 * the expansion registered when PlaceholderAPI reloads.
 */
package fr.prilezo.myEconomy.placeholder;

import fr.prilezo.myEconomy.MyEconomy;
import fr.prilezo.myEconomy.RankingManager;
import fr.prilezo.myEconomy.util.CurrencyFormatter;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyEconomyPlaceholders extends PlaceholderExpansion {

    private final MyEconomy plugin;

    public MyEconomyPlaceholders(MyEconomy plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        // The identifier is the placeholder prefix, so %myeconomy_balance% reaches onRequest with
        // params "balance".
        return "myeconomy";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getPluginMeta().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        // Unknown and never-joined players resolve to an empty string before any balance lookup. A
        // player on a first visit has not played before but is online.
        if (player == null || (!player.hasPlayedBefore() && !player.isOnline())) {
            return "";
        }

        UUID uuid = player.getUniqueId();
        // A new formatter is built on every request, and it reads the configuration each time it
        // formats.
        CurrencyFormatter formatter = new CurrencyFormatter(plugin);
        double balance = plugin.getEconomyManager().getBalance(uuid);

        // Lowercasing makes the keys case-insensitive, so "Balance" matches "balance".
        return switch (params.toLowerCase()) {
            case "balance" -> {
                // Always two decimals and no separator, whatever the configured decimals are.
                yield String.format("%.2f", balance);
            }
            case "balance_formatted" -> formatter.formatWithCurrency(balance);
            case "balance_short" -> formatter.formatShort(balance);
            case "rank" -> String.valueOf(getRank(uuid, null));
            case "rank_weekly" -> String.valueOf(getRank(uuid, "weekly"));
            case "rank_monthly" -> String.valueOf(getRank(uuid, "monthly"));
            case "currency" -> {
                // Amounts of 1.0 or less take the singular word, so 0 and negative balances are
                // singular too.
                yield balance <= 1.0 ? plugin.getConfigManager().getCurrencySingular() : plugin.getConfigManager().getCurrencyPlural();
            }
            // PlaceholderAPI treats null as an unhandled placeholder and leaves its text
            // unchanged.
            default -> null;
        };
    }

    /**
     * Any period other than null or "weekly" selects the monthly list.
     */
    private int getRank(UUID uuid, String period) {
        RankingManager rm = plugin.getRankingManager();

        List<Map.Entry<UUID, Double>> topList;
        if (period == null) {
            topList = rm.getTopBalances(plugin.getConfigManager().getTopSize());
        } else if (period.equals("weekly")) {
            topList = rm.getWeeklyTop(plugin.getConfigManager().getTopSize());
        } else {
            topList = rm.getMonthlyTop(plugin.getConfigManager().getTopSize());
        }

        // Ranks start at 1, so the player in the first entry gets 1 and 0 can mean "not ranked".
        int rank = 1;
        for (Map.Entry<UUID, Double> entry : topList) {
            if (entry.getKey().equals(uuid)) {
                return rank;
            }
            rank++;
        }
        // Players outside the list, which is cut to the configured top size, get 0.
        return 0;
    }
}
