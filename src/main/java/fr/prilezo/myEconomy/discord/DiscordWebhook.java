package fr.prilezo.myEconomy.discord;

import fr.prilezo.myEconomy.MyEconomy;
import fr.prilezo.myEconomy.util.CurrencyFormatter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Posts short messages to the configured Discord webhook. Each message is sent off the main
 * thread, only when discord.enabled and the switch of its event are on and the URL is not empty.
 */
public class DiscordWebhook {

    private final MyEconomy plugin;
    private final HttpClient client;

    public DiscordWebhook(MyEconomy plugin) {
        this.plugin = plugin;
        this.client = HttpClient.newHttpClient();
    }

    public void sendLargeTransaction(String from, String to, double amount) {
        if (plugin.getConfigManager().isDiscordNotifyLargeTransactions()) {
            send("**Large transaction**: " + from + " paid " + format(amount) + " to " + to);
        }
    }

    public void sendRankingReward(String playerName, int position, double reward, String type) {
        if (plugin.getConfigManager().isDiscordNotifyRankingRewards()) {
            send("**Ranking reward** (" + type + "): " + playerName + " finished #" + position
                    + " and received " + format(reward));
        }
    }

    public void sendAdminAction(String adminName, String action, String targetName, double amount) {
        if (plugin.getConfigManager().isDiscordNotifyAdminActions()) {
            send("**Admin action**: " + adminName + " ran " + action + " on " + targetName
                    + " (" + format(amount) + ")");
        }
    }

    /**
     * Full amount with the configured decimals, separator and currency name, never the short form.
     */
    private String format(double amount) {
        return new CurrencyFormatter(plugin).formatWithCurrency(amount, false);
    }

    private void send(String content) {
        String url = plugin.getConfigManager().getDiscordWebhookUrl();
        if (!plugin.getConfigManager().isDiscordEnabled() || url == null || url.isEmpty()) {
            return;
        }

        String json = "{\"content\":\"" + escape(content) + "\"}";
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Discord refuses some default Java user agents, so the plugin names itself.
                HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                        .timeout(Duration.ofSeconds(10))
                        .header("Content-Type", "application/json")
                        .header("User-Agent", plugin.getName())
                        .POST(HttpRequest.BodyPublishers.ofString(json))
                        .build();
                HttpResponse<Void> response = client.send(request, HttpResponse.BodyHandlers.discarding());
                if (response.statusCode() >= 300) {
                    plugin.getLogger().warning("Discord webhook answered HTTP " + response.statusCode());
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to send Discord webhook: " + e);
            }
        });
    }

    /**
     * Escapes quotes, backslashes and control characters for a JSON string.
     */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
