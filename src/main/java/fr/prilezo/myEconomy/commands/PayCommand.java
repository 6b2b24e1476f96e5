/*
 * Handles the player pay command in two stages. onCommand checks the sender, the target and the
 * amount against permission, config switches, limits and the security manager's rate limit. It
 * then either parks a large payment as a pending confirmation or hands it to executeTransfer. A
 * later "confirm" argument reads that pending payment back and sends it through the same
 * executeTransfer, which checks funds including tax, moves the money through the economy manager,
 * then records stats, writes the audit log and notifies both sides. onTabComplete offers "confirm"
 * and known player names other than the sender.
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

public class PayCommand implements CommandExecutor, TabCompleter {

    private final EconomyManager economyManager;
    /**
     * Taken from the static plugin instance rather than passed in, so the plugin must be
     * initialised before this command is constructed.
     */
    private final MyEconomy plugin;

    public PayCommand(EconomyManager economyManager) {
        this.economyManager = economyManager;
        this.plugin = MyEconomy.getInstance();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checks run in a fixed order (player, permission, pay switch). Each failure sends one
        // message and returns true, so the server never prints the command's usage line.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-player-only"));
            return true;
        }

        if (!sender.hasPermission("myeconomy.pay")) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-no-permission"));
            return true;
        }

        if (!plugin.getConfigManager().isPayEnabled()) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("pay-disabled"));
            return true;
        }

        Player player = (Player) sender;
        String currency = plugin.getConfigManager().getCurrencyPlural();

        // Handle confirmation
        if (args.length == 1 && args[0].equalsIgnoreCase("confirm")) {
            fr.prilezo.myEconomy.SecurityManager.PendingTransaction pending = 
                    plugin.getSecurityManager().getPendingConfirmation(player);
            
            if (pending == null) {
                player.sendMessage(plugin.getLanguageManager().getMessage("pay-no-pending"));
                return true;
            }

            OfflinePlayer targetOffline = plugin.getServer().getOfflinePlayer(pending.getTarget());
            // The target is looked up again by UUID. If the server no longer knows it, the pending
            // entry is dropped, so a further confirm reports nothing pending.
            if (!targetOffline.hasPlayedBefore() && !targetOffline.isOnline()) {
                player.sendMessage(plugin.getLanguageManager().getMessage("pay-target-offline"));
                plugin.getSecurityManager().clearPendingConfirmation(player);
                return true;
            }

            return executeTransfer(player, targetOffline, pending.getAmount());
        }

        // Normal pay command
        if (args.length < 2) {
            player.sendMessage(plugin.getLanguageManager().getMessage("pay-usage"));
            return true;
        }

        // Lookup by name still returns an OfflinePlayer for a name the server has never seen, so
        // hasPlayedBefore and isOnline decide whether the target is real.
        OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            Map<String, String> errorPlaceholders = new HashMap<>();
            errorPlaceholders.put("player", args[0]);
            player.sendMessage(plugin.getLanguageManager().getMessage("error-player-not-found", errorPlaceholders));
            return true;
        }

        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(plugin.getLanguageManager().getMessage("pay-self"));
            return true;
        }

        // Double.parseDouble also accepts forms such as "1e3" (1000), "NaN" or "Infinity", which
        // is why the checks below follow.
        double amount;
        try {
            amount = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            Map<String, String> errorPlaceholders = new HashMap<>();
            errorPlaceholders.put("amount", args[1]);
            player.sendMessage(plugin.getLanguageManager().getMessage("error-invalid-amount", errorPlaceholders));
            return true;
        }

        if (amount <= 0) {
            player.sendMessage(plugin.getLanguageManager().getMessage("error-amount-negative"));
            return true;
        }

        // "NaN" gets past the <= 0 test because every comparison with NaN is false, so it is
        // caught only here. "Infinity" is caught either here or by the maximum check.
        if (Double.isNaN(amount) || Double.isInfinite(amount)) {
            player.sendMessage(plugin.getLanguageManager().getMessage("error-invalid-amount"));
            return true;
        }

        // Check transaction limits
        double minAmount = plugin.getConfigManager().getPayMinAmount();
        double maxAmount = plugin.getConfigManager().getPayMaxAmount();

        // Both limits are inclusive. With a minimum of 1.00 and a maximum of 10000.00, both ends
        // are accepted, while 0.50 is refused and the minimum is shown to two decimals.
        if (amount < minAmount) {
            Map<String, String> minPlaceholders = new HashMap<>();
            minPlaceholders.put("amount", String.format("%.2f", minAmount));
            minPlaceholders.put("coins", currency);
            player.sendMessage(plugin.getLanguageManager().getMessage("pay-min-amount", minPlaceholders));
            return true;
        }

        if (amount > maxAmount) {
            Map<String, String> maxPlaceholders = new HashMap<>();
            maxPlaceholders.put("amount", String.format("%.2f", maxAmount));
            maxPlaceholders.put("coins", currency);
            player.sendMessage(plugin.getLanguageManager().getMessage("pay-max-amount", maxPlaceholders));
            return true;
        }

        // Rate limiting check
        fr.prilezo.myEconomy.SecurityManager security = plugin.getSecurityManager();
        // Checked before the confirmation step, so a rate-limited player cannot queue a large
        // payment either. The counter itself advances only after a successful transfer in
        // executeTransfer.
        if (!security.canMakeTransaction(player)) {
            player.sendMessage(plugin.getLanguageManager().getMessage("pay-too-many-transactions"));
            return true;
        }

        // Large transaction confirmation
        if (security.requiresConfirmation(amount)) {
            security.addPendingConfirmation(player, 
                    new fr.prilezo.myEconomy.SecurityManager.PendingTransaction(target.getUniqueId(), amount));
            
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("amount", String.format("%.2f", amount));
            placeholders.put("coins", currency);
            placeholders.put("target", target.getName() != null ? target.getName() : args[0]);
            player.sendMessage(plugin.getLanguageManager().getMessage("pay-confirmation-required", placeholders));
            player.sendMessage(plugin.getLanguageManager().getMessage("pay-confirm-instruction"));
            return true;
        }

        return executeTransfer(player, target, amount);
    }

    /**
     * Returns true in every branch and reports failures by message only. The balance is read once
     * here, before any transfer, and only that earlier value appears in the error messages.
     */
    private boolean executeTransfer(Player player, OfflinePlayer target, double amount) {
        String currency = plugin.getConfigManager().getCurrencyPlural();
        double balance = economyManager.getBalance(player);
        
        // Check balance for the amount alone
        if (!economyManager.hasBalance(player, amount)) {
            String currencyDisplay = balance <= 1 ? 
                plugin.getConfigManager().getCurrencySingular() : currency;
            
            Map<String, String> errorPlaceholders = new HashMap<>();
            errorPlaceholders.put("balance", String.format("%.2f", balance));
            errorPlaceholders.put("coins", currencyDisplay);
            player.sendMessage(plugin.getLanguageManager().getMessage("error-insufficient-balance", errorPlaceholders));
            return true;
        }
        
        // Calculate tax
        double taxPercentage = plugin.getConfigManager().getPayTaxPercentage();
        // Tax is a percentage added on top of the amount. At 5%, a payment of 200 gives tax 10 and
        // needs a balance of 210; amount and tax are passed to transfer separately.
        double tax = amount * (taxPercentage / 100.0);
        double totalAmount = amount + tax;
        
        // Check if player can afford amount + tax
        if (!economyManager.hasBalance(player, totalAmount)) {
            String currencyDisplay = balance <= 1 ? 
                plugin.getConfigManager().getCurrencySingular() : currency;
            
            Map<String, String> errorPlaceholders = new HashMap<>();
            errorPlaceholders.put("balance", String.format("%.2f", balance));
            errorPlaceholders.put("coins", currencyDisplay);
            player.sendMessage(plugin.getLanguageManager().getMessage("pay-insufficient-with-tax", errorPlaceholders));
            return true;
        }

        // Everything below runs only when transfer reports success. A failed transfer records no
        // stats, writes no audit entry and does not count toward the rate limit.
        if (economyManager.transfer(player.getUniqueId(), target.getUniqueId(), amount, tax)) {
            // Record transaction for rate limiting
            plugin.getSecurityManager().recordTransaction(player);
            
            // Record stats
            plugin.getStatsManager().recordTransaction(player.getUniqueId(), amount, "sent");
            plugin.getStatsManager().recordTransaction(target.getUniqueId(), amount, "received");
            
            // Audit log
            String targetName = target.getName() != null ? target.getName() : target.getUniqueId().toString();
            // Payments at or above the confirmation threshold are logged as large transactions and
            // posted to the Discord webhook. Smaller ones get an ordinary PAY audit entry.
            if (amount >= plugin.getConfigManager().getPayConfirmationThreshold()) {
                plugin.getAuditLogger().logLargeTransaction(
                        player.getUniqueId(),
                        target.getUniqueId(),
                        amount,
                        "Transfer with tax: " + tax);
                
                // Send Discord webhook
                plugin.getDiscordWebhook().sendLargeTransaction(player.getName(), targetName, amount);
            } else {
                plugin.getAuditLogger().logTransaction(
                        "PAY",
                        player.getUniqueId(),
                        target.getUniqueId(),
                        amount,
                        "Transfer between players");
            }
            
            // Notify sender, then receiver if online
            String taxInfo = "";
            // Without tax, taxInfo stays an empty string, so the {tax} placeholder of the sent
            // message is filled with nothing.
            if (tax > 0) {
                Map<String, String> taxPlaceholders = new HashMap<>();
                taxPlaceholders.put("tax", String.format("%.2f", tax));
                taxInfo = plugin.getLanguageManager().getMessage("pay-tax-info", taxPlaceholders);
            }
            
            Map<String, String> sentPlaceholders = new HashMap<>();
            sentPlaceholders.put("amount", String.format("%.2f", amount));
            sentPlaceholders.put("coins", currency);
            sentPlaceholders.put("target", targetName);
            sentPlaceholders.put("tax", taxInfo);
            player.sendMessage(plugin.getLanguageManager().getMessage("pay-sent", sentPlaceholders));
            
            // Only an online receiver is messaged here. Its extra notifications depend on the
            // payment-received setting, while the sender's notifications below run on every
            // successful transfer.
            if (target.isOnline() && target.getPlayer() != null) {
                Player targetPlayer = target.getPlayer();
                Map<String, String> receivedPlaceholders = new HashMap<>();
                receivedPlaceholders.put("amount", String.format("%.2f", amount));
                receivedPlaceholders.put("coins", currency);
                receivedPlaceholders.put("sender", player.getName());
                targetPlayer.sendMessage(plugin.getLanguageManager().getMessage("pay-received", receivedPlaceholders));
                if (plugin.getConfigManager().isNotifyPaymentReceived()) {
                    plugin.getNotificationManager().sendTransactionSuccess(targetPlayer, "Received", amount, player.getName());
                    plugin.getNotificationManager().sendBalanceUpdate(targetPlayer, plugin.getEconomyManager().getBalance(targetPlayer), amount);
                }
            }
            
            // Sender notifications
            plugin.getNotificationManager().sendTransactionSuccess(player, "Payment", amount, targetName);
            // The sender's balance delta is the amount plus tax, matching what the second balance
            // check required.
            plugin.getNotificationManager().sendBalanceUpdate(player, plugin.getEconomyManager().getBalance(player), -totalAmount);
        } else {
            player.sendMessage(plugin.getLanguageManager().getMessage("error-transfer-failed"));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // Only the first argument is completed. Player names need a Player sender and exclude that
        // sender, so the console is offered at most "confirm". Players with no stored name are
        // skipped.
        if (args.length == 1) {
            String input = args[0].toLowerCase();
            if ("confirm".startsWith(input)) {
                completions.add("confirm");
            }
            for (OfflinePlayer op : plugin.getServer().getOfflinePlayers()) {
                String name = op.getName();
                if (name != null && name.toLowerCase().startsWith(input) && 
                    sender instanceof Player && !op.getUniqueId().equals(((Player) sender).getUniqueId())) {
                    completions.add(name);
                }
            }
        }
        
        return completions;
    }
}
