/*
 * Routes each /eco subcommand after one admin permission check. Balance edits go through
 * changeBalance, which checks the target and amount, applies the change through EconomyManager,
 * then writes the audit log, the Discord notice and the sender's message, in that order, so the
 * logged balance is the one after the change. Reload, migrate and hologram hand off to their
 * managers. Every path in onCommand returns true, so errors reach the sender only as language
 * messages. Tab completion offers subcommands, then player names, migration sources or hologram
 * words, filtered by the typed prefix.
 */
package fr.prilezo.myEconomy.commands;

import fr.prilezo.myEconomy.EconomyManager;
import fr.prilezo.myEconomy.MyEconomy;
import fr.prilezo.myEconomy.constants.Permissions;
import fr.prilezo.myEconomy.hologram.HologramManager;
import fr.prilezo.myEconomy.migration.MigrationManager;
import fr.prilezo.myEconomy.util.CurrencyFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /eco: give, take, set and reset a player's balance (the admin menu runs these same
 * forms), reload, migrate from another economy plugin, and hologram create/delete.
 */
public class EcoCommand implements CommandExecutor, TabCompleter {

    /**
     * Offered for the first word in tab completion; the switch in onCommand handles the same
     * names.
     */
    private static final List<String> SUB_COMMANDS = List.of("give", "take", "set", "reset", "reload", "migrate", "hologram");
    /**
     * Audit entries need an actor UUID, so the console is logged under the nil UUID.
     */
    private static final UUID CONSOLE_ID = new UUID(0L, 0L);

    /**
     * Captured in the constructor and used for every balance read and change here.
     */
    private final EconomyManager economyManager;
    private final MyEconomy plugin;

    /**
     * The plugin comes from MyEconomy.getInstance, so this must be built after that instance is
     * set.
     */
    public EcoCommand(EconomyManager economyManager) {
        this.economyManager = economyManager;
        this.plugin = MyEconomy.getInstance();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This one permission gate covers every subcommand, reload and migrate included; hologram
        // checks a second permission on top.
        if (!sender.hasPermission(Permissions.ADMIN)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-no-permission"));
            return true;
        }

        // No arguments give an empty sub, which falls to the usage message; lowercasing lets GIVE
        // work like give.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        switch (sub) {
            case "give":
            case "take":
            case "set":
            case "reset":
                return changeBalance(sender, sub, args);
            case "reload":
                plugin.getConfigManager().reload();
                plugin.getLanguageManager().reload();
                plugin.getGUIConfig().reload();
                economyManager.reload();
                // The hologram manager is created on the first tick, so it can still be null.
                if (plugin.getHologramManager() != null) {
                    plugin.getHologramManager().reload();
                }
                sender.sendMessage(plugin.getLanguageManager().getMessage("eco-reload-success"));
                return true;
            case "migrate":
                // The source name goes in args[1]; tab completion offers
                // MigrationManager.getSupportedSources for it.
                if (args.length < 2) {
                    sender.sendMessage(plugin.getLanguageManager().getMessage("eco-migrate-usage"));
                    return true;
                }
                // MigrationManager reports its own result to the sender.
                new MigrationManager(plugin).migrate(sender, args[1]);
                return true;
            case "hologram":
                return hologram(sender, args);
            default:
                sender.sendMessage(plugin.getLanguageManager().getMessage("eco-usage"));
                return true;
        }
    }

    /**
     * give|take|set <player> <amount> and reset <player>. Reset sets the configured starting
     * balance. Each change is written to the audit log and sent as a Discord admin action.
     */
    private boolean changeBalance(CommandSender sender, String action, String[] args) {
        boolean reset = action.equals("reset");
        // Reset needs only a player (2 words), the others a player and an amount (3), so "give
        // <player>" alone gets the usage message.
        if (args.length < (reset ? 2 : 3)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("eco-usage"));
            return true;
        }

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[1]);
        // A name that has never joined and is not online is refused here, before any balance is
        // touched.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            Map<String, String> errorPlaceholders = new HashMap<>();
            errorPlaceholders.put("player", args[1]);
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-player-not-found", errorPlaceholders));
            return true;
        }

        double amount;
        if (reset) {
            // Reset skips parsing, so its amount is the starting balance and is logged and shown
            // like a set.
            amount = plugin.getConfigManager().getStartingBalance();
        } else {
            try {
                amount = Double.parseDouble(args[2]);
            } catch (NumberFormatException e) {
                // An unparsable string becomes NaN so the single check below refuses both cases
                // with one message.
                amount = Double.NaN;
            }
            // Double.parseDouble also accepts "NaN" and "Infinity", which are refused here too.
            if (Double.isNaN(amount) || Double.isInfinite(amount)) {
                Map<String, String> errorPlaceholders = new HashMap<>();
                errorPlaceholders.put("amount", args[2]);
                sender.sendMessage(plugin.getLanguageManager().getMessage("error-invalid-amount", errorPlaceholders));
                return true;
            }
            // Set accepts 0 to empty an account; give and take need a positive amount.
            if (amount < 0 || (amount == 0 && !action.equals("set"))) {
                sender.sendMessage(plugin.getLanguageManager().getMessage("error-amount-negative"));
                return true;
            }
        }

        UUID targetId = target.getUniqueId();
        if (action.equals("give")) {
            economyManager.addBalance(targetId, amount);
        } else if (action.equals("take")) {
            // When removeBalance answers false the method returns here, before the audit log and
            // the webhook.
            if (!economyManager.removeBalance(targetId, amount)) {
                double balance = economyManager.getBalance(targetId);
                Map<String, String> errorPlaceholders = new HashMap<>();
                errorPlaceholders.put("balance", String.format("%.2f", balance));
                // Singular up to 1, plural above: balances 0, 0.50 and 1.00 take the singular
                // name, 2.00 the plural.
                errorPlaceholders.put("coins", balance <= 1 ?
                        plugin.getConfigManager().getCurrencySingular() : plugin.getConfigManager().getCurrencyPlural());
                sender.sendMessage(plugin.getLanguageManager().getMessage("error-insufficient-balance", errorPlaceholders));
                return true;
            }
        } else {
            economyManager.setBalance(targetId, amount);
        }

        // OfflinePlayer.getName can be null for a player the server holds no name for, so the
        // typed name is used then.
        String targetName = target.getName() != null ? target.getName() : args[1];
        // Any sender that is not a Player, such as a command block, is logged under CONSOLE_ID
        // too.
        UUID adminId = sender instanceof Player ? ((Player) sender).getUniqueId() : CONSOLE_ID;
        // The action is uppercased (GIVE, TAKE, SET, RESET) and the new balance is read back after
        // the change.
        plugin.getAuditLogger().logAdminAction(action.toUpperCase(), adminId, targetId, amount,
                "By " + sender.getName() + ", new balance: " + economyManager.getBalance(targetId));
        // Sent with the lowercase action and resolved name; DiscordWebhook drops it when Discord
        // or admin notices are off.
        plugin.getDiscordWebhook().sendAdminAction(sender.getName(), action, targetName, amount);

        // {amount} is sent already formatted, with the currency name.
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("amount", new CurrencyFormatter(plugin).formatWithCurrency(amount, false));
        placeholders.put("player", targetName);
        // The key is built from the action, for example eco-take-success.
        sender.sendMessage(plugin.getLanguageManager().getMessage("eco-" + action + "-success", placeholders));
        return true;
    }

    /**
     * hologram create|delete <type>: a ranking hologram at the sender's location.
     */
    private boolean hologram(CommandSender sender, String[] args) {
        // A player is needed because create places the hologram at the sender's location.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-player-only"));
            return true;
        }

        // Checked on top of the ADMIN permission onCommand already required.
        if (!player.hasPermission(Permissions.ADMIN_HOLOGRAM)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-no-permission"));
            return true;
        }

        // The action word is matched in any case and the type after lowercasing, so "hologram
        // Create <TYPE>" passes when its lowercase form is in VALID_TYPES.
        if (args.length < 3 || !(args[1].equalsIgnoreCase("create") || args[1].equalsIgnoreCase("delete"))
                || !HologramManager.VALID_TYPES.contains(args[2].toLowerCase())) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("eco-hologram-usage"));
            return true;
        }

        HologramManager holograms = plugin.getHologramManager();
        // A manager not yet created and DecentHolograms being off both lead to the same
        // unavailable message.
        if (holograms == null || !holograms.isDecentHologramsEnabled()) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("eco-hologram-unavailable"));
            return true;
        }

        String type = args[2].toLowerCase();
        boolean create = args[1].equalsIgnoreCase("create");
        // Delete takes only the type; the sender's location is used only by create.
        boolean done = create ? holograms.createHologram(type, player.getLocation()) : holograms.deleteHologram(type);
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("type", type);
        // Both calls answer false only when DecentHolograms fails.
        String key = !done ? "eco-hologram-unavailable" : create ? "eco-hologram-created" : "eco-hologram-deleted";
        sender.sendMessage(plugin.getLanguageManager().getMessage(key, placeholders));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Starts empty, so a sender without ADMIN gets no suggestions at all.
        List<String> options = new ArrayList<>();
        if (!sender.hasPermission(Permissions.ADMIN)) {
            return options;
        }

        String sub = args[0].toLowerCase();
        // The first word offers all subcommands; the second and third depend on the subcommand,
        // and any later word gets nothing.
        if (args.length == 1) {
            options.addAll(SUB_COMMANDS);
        } else if (args.length == 2 && List.of("give", "take", "set", "reset").contains(sub)) {
            // Every offline player the server knows, skipping those with no stored name.
            for (OfflinePlayer op : plugin.getServer().getOfflinePlayers()) {
                if (op.getName() != null) {
                    options.add(op.getName());
                }
            }
        } else if (args.length == 2 && sub.equals("migrate")) {
            options.addAll(List.of(MigrationManager.getSupportedSources()));
        } else if (args.length == 2 && sub.equals("hologram")) {
            options.addAll(List.of("create", "delete"));
        } else if (args.length == 3 && sub.equals("hologram")) {
            options.addAll(HologramManager.VALID_TYPES);
        }

        // Case-insensitive prefix match on the word being typed.
        String input = args[args.length - 1].toLowerCase();
        List<String> completions = new ArrayList<>();
        for (String option : options) {
            // Only the test is lowercased; a suggestion keeps its own case, so typing "ab" matches
            // "Abc".
            if (option.toLowerCase().startsWith(input)) {
                completions.add(option);
            }
        }
        return completions;
    }
}
