/*
 * Handles the baltop leaderboard command. Optional arguments select a weekly or monthly period and
 * the number of rows. The economy manager provides the ranked balances. The command prints a title
 * chosen by period, one line per entry with a position-based colour, and a footer.
 */
package fr.prilezo.myEconomy.commands;

import fr.prilezo.myEconomy.EconomyManager;
import fr.prilezo.myEconomy.MyEconomy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class BaltopCommand implements CommandExecutor {
    private final EconomyManager economyManager;
    private final MyEconomy plugin;
    /**
     * Used when no count is given, as in plain "/baltop" or "/baltop weekly".
     */
    private static final int DEFAULT_LIMIT = 10;

    public BaltopCommand(EconomyManager economyManager) {
        this.economyManager = economyManager;
        this.plugin = MyEconomy.getInstance();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("myeconomy.baltop")) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-no-permission"));
            return true;
        }

        int limit = DEFAULT_LIMIT;
        // Null means the all-time ranking; otherwise it holds "weekly" or "monthly".
        String period = null;

        if (args.length > 0) {
            String firstArg = args[0].toLowerCase();
            
            // The argument is lowercased first, so "Weekly" also matches. The second argument is
            // an optional row count.
            if (firstArg.equals("weekly") || firstArg.equals("monthly")) {
                period = firstArg;
                if (args.length > 1) {
                    try {
                        limit = Integer.parseInt(args[1]);
                        // The count must be 1 to 100. For example, "monthly 150" gives the
                        // invalid-number message and "monthly x" gives the usage message.
                        if (limit <= 0 || limit > 100) {
                            sender.sendMessage(plugin.getLanguageManager().getMessage("baltop-invalid-number"));
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        sender.sendMessage(plugin.getLanguageManager().getMessage("baltop-usage"));
                        return true;
                    }
                }
            } else {
                try {
                    // Any other first argument must be the count itself, as in "/baltop 25". A
                    // word such as "abc" gives the usage message. Extra arguments are ignored.
                    limit = Integer.parseInt(firstArg);
                    if (limit <= 0 || limit > 100) {
                        sender.sendMessage(plugin.getLanguageManager().getMessage("baltop-invalid-number"));
                        return true;
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("baltop-usage"));
                    return true;
                }
            }
        }

        Map<UUID, Double> topBalances = economyManager.getTopBalances(limit, period);
        // The plural name is always used here, whatever each amount is.
        String currency = plugin.getConfigManager().getCurrencyPlural();

        if (topBalances.isEmpty()) {
            Map<String, String> noPlayersPlaceholders = new HashMap<>();
            noPlayersPlaceholders.put("prefix", plugin.getLanguageManager().getMessage("prefix"));
            sender.sendMessage(plugin.getLanguageManager().getMessage("baltop-no-players", noPlayersPlaceholders));
            return true;
        }

        Map<String, String> titlePlaceholders = new HashMap<>();
        // The title shows the requested count, even when fewer entries come back.
        titlePlaceholders.put("number", String.valueOf(limit));
        String title;
        if (period != null) {
            if (period.equals("weekly")) {
                title = plugin.getLanguageManager().getMessage("baltop-title-weekly", titlePlaceholders);
            } else {
                title = plugin.getLanguageManager().getMessage("baltop-title-monthly", titlePlaceholders);
            }
        } else {
            title = plugin.getLanguageManager().getMessage("baltop-title-all", titlePlaceholders);
        }
        sender.sendMessage(title);

        int position = 1;
        // Positions are assigned in the map's iteration order, so the ranking shown follows the
        // order in which getTopBalances built the map.
        for (Map.Entry<UUID, Double> entry : topBalances.entrySet()) {
            // The server may not know a name for a UUID, which gives null.
            String playerName = plugin.getServer().getOfflinePlayer(entry.getKey()).getName();
            if (playerName == null) {
                playerName = "Unknown player";
            }

            String color = getPositionColor(position);
            Map<String, String> linePlaceholders = new HashMap<>();
            linePlaceholders.put("color", color);
            linePlaceholders.put("position", String.valueOf(position));
            linePlaceholders.put("player", playerName);
            linePlaceholders.put("balance", String.format("%.2f", entry.getValue()));
            linePlaceholders.put("coins", currency);
            sender.sendMessage(plugin.getLanguageManager().getMessage("baltop-line", linePlaceholders));

            position++;
        }

        sender.sendMessage(plugin.getLanguageManager().getMessage("baltop-footer"));
        return true;
    }

    /**
     * Returns Minecraft formatting codes. Positions 1 to 3 each get a distinct bold style, and
     * every later position shares one plain style.
     */
    private String getPositionColor(int position) {
        switch (position) {
            case 1: return "§6§l";
            case 2: return "§7§l";
            case 3: return "§c§l";
            default: return "§7";
        }
    }
}
