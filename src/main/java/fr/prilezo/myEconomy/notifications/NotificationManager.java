/*
 * Turns economy events into §-coded legacy text, converts it with Adventure's legacy serializer
 * and shows it as an action bar or a title. Every direct send funnels through sendActionBar or
 * sendTitle, which both return early when notifications are disabled in the config. A separate
 * queued path keeps one priority queue per player UUID in playerQueues. Each queue shows one
 * notification, then schedules itself with the configured delay until it runs empty or the player
 * is offline. The isNotificationsEnabled flag is checked only when a notification is queued, not
 * again when it is delivered.
 */
package fr.prilezo.myEconomy.notifications;

import fr.prilezo.myEconomy.MyEconomy;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages real-time notifications for players
 */
public class NotificationManager {
    private final MyEconomy plugin;
    /**
     * Keyed by player UUID. An entry is created on the first queueNotification for that player and
     * is never removed in this class.
     */
    private final Map<UUID, NotificationQueue> playerQueues;

    public NotificationManager(MyEconomy plugin) {
        this.plugin = plugin;
        this.playerQueues = new HashMap<>();
    }

    /**
     * Send balance update notification
     */
    public void sendBalanceUpdate(Player player, double newBalance, double change) {
        String currency = plugin.getConfigManager().getCurrencyPlural();
        // Only a positive change takes the green branch with an explicit plus. A change of 12.5
        // renders "§a+12.50", -3 renders "§c-3.00", and 0 renders "§c0.00". String.format uses the
        // default locale, so the decimal separator may be a comma.
        String changeText = change > 0 ? "§a+" + String.format("%.2f", change) : "§c" + String.format("%.2f", change);
        
        sendActionBar(player, "§7Balance: §e" + String.format("%.2f", newBalance) + " " + currency + " §7(" + changeText + "§7)");
    }

    /**
     * Send transaction success notification
     */
    public void sendTransactionSuccess(Player player, String type, double amount, String target) {
        String currency = plugin.getConfigManager().getCurrencyPlural();
        String message = "§a✓ " + type + " §e" + String.format("%.2f", amount) + " " + currency;
        
        // A null target leaves off the arrow and recipient part.
        if (target != null) {
            message += " §7→ §e" + target;
        }
        
        sendActionBar(player, message);
    }

    /**
     * Send transaction failed notification
     */
    public void sendTransactionFailed(Player player, String reason) {
        sendActionBar(player, "§c✗ Transaction failed: §7" + reason);
    }

    /**
     * Send stock price alert
     */
    public void sendStockPriceAlert(Player player, String itemName, double price, double change) {
        // The sign picks both colour and arrow, while the printed figure is the absolute value to
        // one decimal. A change of -4 shows "§c▼ 4.0%", and 0 shows a grey dash.
        String changeColor = change > 0 ? "§a" : change < 0 ? "§c" : "§7";
        String changeSymbol = change > 0 ? "▲" : change < 0 ? "▼" : "─";
        
        sendActionBar(player, 
            "§6" + itemName + " §7: §e" + String.format("%.2f", price) + " " + changeColor + changeSymbol + " " + String.format("%.1f", Math.abs(change)) + "%");
    }

    /**
     * Send bank interest notification
     */
    public void sendBankInterest(Player player, double interest, double newBalance) {
        sendTitle(player, "§a+ " + String.format("%.2f", interest), 
            "§7New balance: §e" + String.format("%.2f", newBalance), 10, 40, 10);
    }

    /**
     * Send loan due reminder
     */
    public void sendLoanReminder(Player player, double amount, int daysLeft) {
        sendTitle(player, "§cLoan Reminder", 
            "§7Amount: §e" + String.format("%.2f", amount) + " §7| Days left: §e" + daysLeft, 10, 60, 10);
    }

    /**
     * Send market crash alert
     */
    public void sendMarketCrashAlert(Player player, String itemName, double crashPercentage) {
        sendTitle(player, "§c💥 STOCK MARKET CRASH", 
            "§7" + itemName + " dropped by §c" + String.format("%.1f", crashPercentage) + "%", 20, 80, 20);
    }

    /**
     * Send ranking reward notification
     */
    public void sendRankingReward(Player player, int position, double reward, String type) {
        // Ranking rewards have their own config switch, checked before the general one inside
        // sendTitle, so both must be on for this title to appear.
        if (!plugin.getConfigManager().isNotifyRankingReward()) return;
        sendTitle(player, "§6🏆 " + type + " Ranking", 
            "§7Position #" + position + " | Reward: §e" + String.format("%.2f", reward), 20, 60, 20);
    }

    /**
     * Send economic event notification
     */
    public void sendEconomicEvent(Player player, String eventName, String description) {
        sendTitle(player, "§6[Event] §e" + eventName, "§7" + description, 20, 100, 20);
    }

    /**
     * Send warning notification
     */
    public void sendWarning(Player player, String message) {
        sendActionBar(player, "§c⚠ " + message);
    }

    /**
     * Send info notification
     */
    public void sendInfo(Player player, String message) {
        sendActionBar(player, "§bℹ " + message);
    }

    /**
     * Send success notification
     */
    public void sendSuccess(Player player, String message) {
        sendActionBar(player, "§a✓ " + message);
    }

    /**
     * Send action bar message
     */
    private void sendActionBar(Player player, String message) {
        if (!plugin.getConfigManager().isNotificationsEnabled()) return;
        // legacySection reads § colour codes, which is why every message string here is built with
        // them.
        Component component = LegacyComponentSerializer.legacySection().deserialize(message);
        player.sendActionBar(component);
    }

    /**
     * Send title notification
     */
    private void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (!plugin.getConfigManager().isNotificationsEnabled()) return;
        Component titleComponent = LegacyComponentSerializer.legacySection().deserialize(title);
        // A null or empty subtitle becomes an empty component instead of being deserialized.
        Component subtitleComponent = subtitle != null && !subtitle.isEmpty() 
            ? LegacyComponentSerializer.legacySection().deserialize(subtitle) 
            : Component.empty();
        
        // fadeIn, stay and fadeOut are in ticks and converted at 50 ms per tick. The bank interest
        // call with 10, 40 and 10 gives 0.5 s, 2 s and 0.5 s.
        Title titleObj = Title.title(
            titleComponent,
            subtitleComponent,
            Title.Times.times(
                Duration.ofMillis(fadeIn * 50L),
                Duration.ofMillis(stay * 50L),
                Duration.ofMillis(fadeOut * 50L)
            )
        );
        
        player.showTitle(titleObj);
    }

    /**
     * Queue a notification; queued notifications are shown one at a time, highest priority first
     */
    public void queueNotification(Player player, Notification notification) {
        if (!plugin.getConfigManager().isNotificationsEnabled()) return;
        // One queue per UUID, which looks the player up by that UUID, so a player who logged out
        // and back in still gets it. The HashMap has no synchronization; the follow-up runs
        // scheduled by runTaskLater execute on the server main thread.
        playerQueues.computeIfAbsent(player.getUniqueId(), k -> new NotificationQueue(plugin, k))
            .add(notification);
    }

    /**
     * Notification wrapper
     */
    public static class Notification {
        /**
         * Immutable once built; priority orders delivery inside a NotificationQueue, and a larger
         * value comes first.
         */
        private final String message;
        private final NotificationType type;
        private final int priority;

        public Notification(String message, NotificationType type, int priority) {
            this.message = message;
            this.type = type;
            this.priority = priority;
        }

        public String getMessage() {
            return message;
        }

        public NotificationType getType() {
            return type;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Selects how processQueue shows a queued message. TITLE and SUBTITLE use the title slot with
     * the other line empty, and CHAT sends the raw text as a chat message.
     */
    public enum NotificationType {
        ACTIONBAR,
        TITLE,
        SUBTITLE,
        CHAT
    }

    /**
     * Per-player priority queue that delivers notifications one after another
     */
    private static class NotificationQueue {
        private final MyEconomy plugin;
        private final UUID playerId;
        private final Queue<Notification> queue;
        /**
         * True while a delivery chain is running for this player, so add does not start a second
         * chain alongside it.
         */
        private boolean processing;

        public NotificationQueue(MyEconomy plugin, UUID playerId) {
            this.plugin = plugin;
            this.playerId = playerId;
            // Arguments are swapped in the comparison, so the highest priority is polled first.
            // Equal priorities come out in no guaranteed order.
            this.queue = new PriorityQueue<>((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
            this.processing = false;
        }

        public void add(Notification notification) {
            queue.offer(notification);
            // Only an idle queue starts delivery. Otherwise the new item waits for the running
            // chain to reach it.
            if (!processing) {
                processQueue();
            }
        }

        private void processQueue() {
            Player player = plugin.getServer().getPlayer(playerId);
            // An empty queue or an absent player ends the chain and clears the flag. If the player
            // is offline, the remaining items stay queued until the next add restarts processing.
            if (queue.isEmpty() || player == null || !player.isOnline()) {
                processing = false;
                return;
            }

            processing = true;
            Notification notification = queue.poll();

            switch (notification.getType()) {
                case ACTIONBAR:
                    Component actionBarComponent = LegacyComponentSerializer.legacySection().deserialize(notification.getMessage());
                    player.sendActionBar(actionBarComponent);
                    break;
                case TITLE:
                    Component titleComponent = LegacyComponentSerializer.legacySection().deserialize(notification.getMessage());
                    // Queued titles use fixed timings of 0.5 s fade in, 2 s stay and 0.5 s fade
                    // out, independent of sendTitle's tick parameters.
                    Title titleObj = Title.title(
                        titleComponent,
                        Component.empty(),
                        Title.Times.times(
                            Duration.ofMillis(500),
                            Duration.ofMillis(2000),
                            Duration.ofMillis(500)
                        )
                    );
                    player.showTitle(titleObj);
                    break;
                case SUBTITLE:
                    Component subtitleComponent = LegacyComponentSerializer.legacySection().deserialize(notification.getMessage());
                    Title subtitleTitleObj = Title.title(
                        Component.empty(),
                        subtitleComponent,
                        Title.Times.times(
                            Duration.ofMillis(500),
                            Duration.ofMillis(2000),
                            Duration.ofMillis(500)
                        )
                    );
                    player.showTitle(subtitleTitleObj);
                    break;
                case CHAT:
                    player.sendMessage(notification.getMessage());
                    break;
            }

            // Schedule next notification
            long delay = plugin.getConfigManager().getNotificationDelay();
            // The next item is shown after getNotificationDelay ticks. After the last item, one
            // more run follows and finds the queue empty, which clears processing.
            new BukkitRunnable() {
                @Override
                public void run() {
                    processQueue();
                }
            }.runTaskLater(plugin, delay);
        }
    }
}
