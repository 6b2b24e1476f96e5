/*
 * Handles the balance command. With no argument it shows the sender's own balance; with a name it
 * shows another player's balance. The base permission is required in both cases, and the second
 * case also needs the "others" permission. Messages come from the language manager with
 * placeholders for prefix, player, amount and currency name. Tab completion suggests known player
 * names for the first argument.
 */
package fr.prilezo.myEconomy.commands;

import fr.prilezo.myEconomy.EconomyManager;
import fr.prilezo.myEconomy.MyEconomy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class BalanceCommand implements CommandExecutor, TabCompleter {
    private final EconomyManager economyManager;
    private final MyEconomy plugin;

    public BalanceCommand(EconomyManager economyManager) {
        this.economyManager = economyManager;
        this.plugin = MyEconomy.getInstance();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked first, so a sender without the base permission cannot view anyone's balance,
        // even with the "others" permission.
        if (!sender.hasPermission("myeconomy.balance")) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-no-permission"));
            return true;
        }

        if (args.length == 0) {
            // Console senders have no balance of their own, so they must name a player.
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.getLanguageManager().getMessage("error-player-only"));
                return true;
            }

            Player player = (Player) sender;
            double balance = economyManager.getBalance(player);
            // The singular name is used for any balance up to and including 1.0, including zero
            // and negatives. For example, 1.00 gets the singular name and 1.01 the plural.
            String currency = balance <= 1.0 ? 
                plugin.getConfigManager().getCurrencySingular() : 
                plugin.getConfigManager().getCurrencyPlural();

            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("prefix", plugin.getLanguageManager().getMessage("prefix"));
            // Always two decimals, so 5 shows as "5.00".
            placeholders.put("balance", String.format("%.2f", balance));
            placeholders.put("coins", currency);
            sender.sendMessage(plugin.getLanguageManager().getMessage("balance-own", placeholders));
            return true;
        }

        // Any first argument means a lookup of someone else; further arguments are ignored.
        if (!sender.hasPermission("myeconomy.balance.others")) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-no-permission"));
            return true;
        }

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[0]);
        // A name counts as found only if the server has seen that player before or the player is
        // online now. Otherwise the error repeats the name as typed.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            Map<String, String> errorPlaceholders = new HashMap<>();
            errorPlaceholders.put("player", args[0]);
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-player-not-found", errorPlaceholders));
            return true;
        }

        double balance = economyManager.getBalance(target.getUniqueId());
        String currency = balance <= 1.0 ? 
            plugin.getConfigManager().getCurrencySingular() : 
            plugin.getConfigManager().getCurrencyPlural();

        // An offline profile may have no stored name, so the name the sender typed is shown
        // instead.
        String targetName = target.getName() != null ? target.getName() : args[0];
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("prefix", plugin.getLanguageManager().getMessage("prefix"));
        placeholders.put("player", targetName);
        placeholders.put("balance", String.format("%.2f", balance));
        placeholders.put("coins", currency);
        sender.sendMessage(plugin.getLanguageManager().getMessage("balance-other", placeholders));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Matching is a case-insensitive prefix, so "st" suggests "Steve". In every other case an
        // empty list is returned, which in Bukkit shows no suggestions at all.
        if (args.length == 1 && sender.hasPermission("myeconomy.balance.others")) {
            List<String> completions = new ArrayList<>();
            String input = args[0].toLowerCase();

            for (OfflinePlayer op : MyEconomy.getInstance().getServer().getOfflinePlayers()) {
                String name = op.getName();
                if (name != null && name.toLowerCase().startsWith(input)) {
                    completions.add(name);
                }
            }

            return completions;
        }

        return new ArrayList<>();
    }
}
