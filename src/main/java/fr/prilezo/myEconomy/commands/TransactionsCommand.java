/*
 * Shows a player's payment history a page at a time, read from the stats manager and formatted
 * into chat lines. onCommand checks the sender and permissions, decides whose history and which
 * page are wanted, and passes both to showTransactions. That method refuses non-SQL storage,
 * slices the fetched records into pages of ten, and prints a header, one line per record and a
 * next-page hint. Admins may name another player as the first argument, and onTabComplete suggests
 * player names only to them.
 */
package fr.prilezo.myEconomy.commands;

import fr.prilezo.myEconomy.MyEconomy;
import fr.prilezo.myEconomy.StatsManager;
import fr.prilezo.myEconomy.util.CurrencyFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TransactionsCommand implements CommandExecutor, TabCompleter {

    private final MyEconomy plugin;
    /**
     * DEFAULT_LIMIT is the number of lines shown per page. MAX_LIMIT is the per-page multiplier
     * for how many records are fetched from the stats manager.
     */
    private static final int DEFAULT_LIMIT = 10;
    private static final int MAX_LIMIT = 50;

    public TransactionsCommand(MyEconomy plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-player-only"));
            return true;
        }

        if (!player.hasPermission("myeconomy.transactions") && !player.hasPermission("myeconomy.admin")) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-no-permission"));
            return true;
        }

        // Check if admin is viewing another player's transactions
        if (args.length > 0 && player.hasPermission("myeconomy.admin") && !isNumeric(args[0])) {
            OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[0]);
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                Map<String, String> errorPlaceholders = new HashMap<>();
                errorPlaceholders.put("player", args[0]);
                sender.sendMessage(plugin.getLanguageManager().getMessage("error-player-not-found", errorPlaceholders));
                return true;
            }
            return showTransactions(player, target.getUniqueId(), args.length > 1 ? parsePage(args[1]) : 1);
        }

        // Non-admins only ever see their own history, and their first argument is read as a page
        // even when it is not numeric; parsePage turns that into 1.
        return showTransactions(player, player.getUniqueId(), args.length > 0 ? parsePage(args[0]) : 1);
    }

    /**
     * Signs and decimal points fail the digit test, so for an admin "-2" or "1.5" is looked up as
     * a player name.
     */
    private boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) return false;
        for (char c : s.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    /**
     * Clamps to at least 1. Text that does not parse falls back to page 1, including all-digit
     * values beyond int range such as 99999999999.
     */
    private int parsePage(String arg) {
        try {
            return Math.max(1, Integer.parseInt(arg));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private boolean showTransactions(Player viewer, UUID targetUuid, int page) {
        String dbType = plugin.getConfigManager().getDatabaseType();
        
        // History is only kept in the SQL backends; getDatabaseType is already lower-cased.
        if (!dbType.equals("mysql") && !dbType.equals("sqlite")) {
            viewer.sendMessage(plugin.getLanguageManager().getMessage("transactions-yaml-unavailable"));
            return true;
        }

        // Fetches 50 records per requested page, although only 10 are shown. Example: page 3
        // fetches up to 150 and shows records 21–30. The products are taken in long, so a large
        // page cannot overflow.
        List<StatsManager.TransactionRecord> transactions = plugin.getStatsManager()
                .getPlayerTransactions(targetUuid, (int) Math.min(Integer.MAX_VALUE, (long) MAX_LIMIT * page));

        if (transactions.isEmpty()) {
            viewer.sendMessage(plugin.getLanguageManager().getMessage("transactions-empty"));
            return true;
        }

        // start is computed in long because page can reach Integer.MAX_VALUE. Example: page 3
        // gives start 20, and with 25 records fetched, end is 25 and five lines are shown.
        long start = (page - 1L) * DEFAULT_LIMIT;
        // Page past the available history
        if (start >= transactions.size()) {
            viewer.sendMessage(plugin.getLanguageManager().getMessage("transactions-empty"));
            return true;
        }
        int end = (int) Math.min(start + DEFAULT_LIMIT, transactions.size());
        List<StatsManager.TransactionRecord> pageTransactions = transactions.subList((int) start, end);

        CurrencyFormatter formatter = new CurrencyFormatter(plugin);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm");
        String currency = plugin.getConfigManager().getCurrencyPlural();
        // The header's player placeholder is "Your" for one's own history. For another player it
        // is their name with "'s", or "Player's" when the server has no stored name.
        String targetName = viewer.getUniqueId().equals(targetUuid) ? "Your" : 
                (Bukkit.getOfflinePlayer(targetUuid).getName() != null ? 
                Bukkit.getOfflinePlayer(targetUuid).getName() + "'s" : "Player's");

        Map<String, String> headerPlaceholders = new HashMap<>();
        headerPlaceholders.put("player", targetName);
        headerPlaceholders.put("page", String.valueOf(page));
        viewer.sendMessage(plugin.getLanguageManager().getMessage("transactions-header", headerPlaceholders));

        for (int i = 0; i < pageTransactions.size(); i++) {
            StatsManager.TransactionRecord tx = pageTransactions.get(i);
            
            String typeStr = formatType(tx.getType(), tx.isIncoming());
            String amountStr = formatter.formatShort(tx.getAmount());
            String dateStr = sdf.format(new Date(tx.getTimestamp()));

            // The line template is filled with plain String.replace rather than a placeholder map,
            // so it must use exactly {type}, {amount}, {currency} and {date}.
            String line = plugin.getLanguageManager().getMessage("transactions-line")
                    .replace("{type}", typeStr)
                    .replace("{amount}", amountStr)
                    .replace("{currency}", currency)
                    .replace("{date}", dateStr);
            viewer.sendMessage(line);
        }

        // The hint appears only when fetched records remain after this page. Example: page 1 with
        // 12 records fetched shows ten lines and a hint for page 2.
        if (end < transactions.size()) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("page", String.valueOf(page + 1));
            viewer.sendMessage(plugin.getLanguageManager().getMessage("transactions-next-page", placeholders));
        }

        return true;
    }

    /**
     * Matching ignores case. Known types get a coloured word (§c red for outgoing, §a green for
     * incoming); any other type falls back to a bare green + or red - chosen by the incoming flag.
     */
    private String formatType(String type, boolean incoming) {
        return switch (type.toLowerCase()) {
            case "sent" -> "§cSent";
            case "received" -> "§aReceived";
            case "earned" -> "§aEarned";
            case "spent" -> "§cSpent";
            default -> incoming ? "§a+" : "§c-";
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Names are suggested only to admins, since only they can pass a player name; everyone
        // else gets an empty list.
        if (args.length == 1 && sender.hasPermission("myeconomy.admin")) {
            String input = args[0].toLowerCase();
            for (OfflinePlayer op : plugin.getServer().getOfflinePlayers()) {
                String name = op.getName();
                if (name != null && name.toLowerCase().startsWith(input)) {
                    completions.add(name);
                }
            }
        }

        return completions;
    }
}
