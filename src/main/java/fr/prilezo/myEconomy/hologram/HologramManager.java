/*
 * Keeps up to three leaderboard holograms (global, weekly and monthly) through the DecentHolograms
 * DHAPI, each named "myeconomy_top_" plus its type, and stores their positions in the plugin
 * config under holograms.locations. The constructor checks that DecentHolograms is installed and
 * that holograms.enabled is set, then loads the stored positions, recreates each hologram and
 * starts a repeating refresh. The timer runs asynchronously but hands every refresh to the main
 * thread, which rebuilds the text from the ranking manager's top ten and the config format
 * strings. The hologramLocations map is the shared record of which types exist: create, delete and
 * reload change it, while updates and saves iterate over it.
 */
package fr.prilezo.myEconomy.hologram;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import fr.prilezo.myEconomy.MyEconomy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages leaderboard holograms using DecentHolograms
 * Supports global, weekly, and monthly leaderboards
 */
public class HologramManager {

    private final MyEconomy plugin;
    /**
     * Set once, in the constructor; reload does not check again. Every public operation returns
     * early or returns false while this is false.
     */
    private boolean decentHologramsEnabled;
    /**
     * Keys are lower-case members of VALID_TYPES. Only types in this map are refreshed by the
     * timer and written by saveHologramLocations.
     */
    private final Map<String, Location> hologramLocations;
    /**
     * Null until startUpdateTask runs; shutdown sets it back to null.
     */
    private BukkitTask updateTask;

    // Hologram types
    public static final String TYPE_GLOBAL = "global";
    public static final String TYPE_WEEKLY = "weekly";
    public static final String TYPE_MONTHLY = "monthly";

    public static final List<String> VALID_TYPES = Arrays.asList(TYPE_GLOBAL, TYPE_WEEKLY, TYPE_MONTHLY);

    public HologramManager(MyEconomy plugin) {
        this.plugin = plugin;
        this.hologramLocations = new HashMap<>();
        checkDecentHolograms();

        // If DecentHolograms is present but disabled in config, nothing is loaded and nothing is
        // logged.
        if (decentHologramsEnabled && isHologramsEnabled()) {
            loadHologramLocations();
            startUpdateTask();
            plugin.getLogger().info("Hologram system enabled with DecentHolograms!");
        } else if (!decentHologramsEnabled) {
            plugin.getLogger().info("DecentHolograms not found - Holograms disabled.");
        }
    }

    private void checkDecentHolograms() {
        this.decentHologramsEnabled = Bukkit.getPluginManager().getPlugin("DecentHolograms") != null;
    }

    /**
     * Check if holograms are enabled in config
     */
    public boolean isHologramsEnabled() {
        return plugin.getConfig().getBoolean("holograms.enabled", true);
    }

    /**
     * Get the update interval in seconds
     */
    public int getUpdateInterval() {
        // Value is in seconds; startUpdateTask converts it to ticks.
        return plugin.getConfig().getInt("holograms.update-interval", 60);
    }

    /**
     * Load hologram locations from config
     */
    private void loadHologramLocations() {
        FileConfiguration config = plugin.getConfig();

        for (String type : VALID_TYPES) {
            String path = "holograms.locations." + type;
            // A type is restored only when its world key exists. Missing x, y or z keys read as
            // 0.0.
            if (config.contains(path + ".world")) {
                String worldName = config.getString(path + ".world");
                double x = config.getDouble(path + ".x");
                double y = config.getDouble(path + ".y");
                double z = config.getDouble(path + ".z");

                World world = Bukkit.getWorld(worldName);
                // If the world is not loaded, the type is skipped but its config entry stays,
                // because saving writes only the types in the map.
                if (world != null) {
                    Location loc = new Location(world, x, y, z);
                    hologramLocations.put(type, loc);

                    // (Re)create the hologram at the stored location
                    createHologramInternal(type, loc);
                }
            }
        }
    }

    /**
     * Save hologram locations to config
     */
    private void saveHologramLocations() {
        FileConfiguration config = plugin.getConfig();

        // Entries for types that are not in the map are left as they are, which is why
        // deleteHologram clears its own path explicitly.
        for (Map.Entry<String, Location> entry : hologramLocations.entrySet()) {
            String type = entry.getKey();
            Location loc = entry.getValue();
            String path = "holograms.locations." + type;

            config.set(path + ".world", loc.getWorld().getName());
            config.set(path + ".x", loc.getX());
            config.set(path + ".y", loc.getY());
            config.set(path + ".z", loc.getZ());
        }

        plugin.saveConfig();
    }

    /**
     * Start the periodic update task
     */
    private void startUpdateTask() {
        // Cancelling first keeps a second call from leaving two timers running.
        if (updateTask != null) {
            updateTask.cancel();
        }

        int intervalSeconds = getUpdateInterval();
        // At 20 ticks per second, the default of 60 seconds gives 1200 ticks. The first run comes
        // after 20 ticks, one second.
        long intervalTicks = 20L * intervalSeconds;

        // The async timer only schedules work. All DHAPI and Bukkit calls run inside runTask on
        // the main thread.
        updateTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // Schedule sync task to update holograms
            plugin.getServer().getScheduler().runTask(plugin, this::updateAllHolograms);
        }, 20L, intervalTicks);
    }

    /**
     * Create a new hologram at the specified location
     */
    public boolean createHologram(String type, Location location) {
        if (!decentHologramsEnabled) {
            return false;
        }

        // The check ignores case, so "Weekly" is accepted and stored as "weekly".
        if (!VALID_TYPES.contains(type.toLowerCase())) {
            return false;
        }

        type = type.toLowerCase();

        // Remove existing hologram of this type
        deleteHologram(type);

        hologramLocations.put(type, location);
        saveHologramLocations();

        // May return false after the location was already stored and saved, if DHAPI throws.
        return createHologramInternal(type, location);
    }

    /**
     * Internal method to create a hologram
     */
    private boolean createHologramInternal(String type, Location location) {
        if (!decentHologramsEnabled) {
            return false;
        }

        try {
            List<String> lines = buildHologramLines(type);
            // The same name scheme is used by update and delete to find this hologram.
            String hologramName = "myeconomy_top_" + type;

            // Check if hologram already exists
            if (DHAPI.getHologram(hologramName) != null) {
                DHAPI.removeHologram(hologramName);
            }

            // The saveToFile flag is false, so DecentHolograms does not keep the hologram itself.
            // loadHologramLocations recreates it from this plugin's config instead.
            DHAPI.createHologram(hologramName, location, false, lines);
            return true;

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to create hologram: " + e.getMessage());
            return false;
        }
    }

    /**
     * Delete a hologram
     */
    public boolean deleteHologram(String type) {
        if (!decentHologramsEnabled) {
            return false;
        }

        // Lower-casing makes the name and config path match what createHologram stored.
        type = type.toLowerCase();

        try {
            String hologramName = "myeconomy_top_" + type;

            if (DHAPI.getHologram(hologramName) != null) {
                DHAPI.removeHologram(hologramName);
            }

            hologramLocations.remove(type);
            // Setting the path to null removes the section. Without it the entry would stay in
            // config and come back on the next load.
            plugin.getConfig().set("holograms.locations." + type, null);
            saveHologramLocations();
            // Returns true even when no hologram or location existed.
            return true;

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to delete hologram: " + e.getMessage());
            return false;
        }
    }

    /**
     * Update all holograms
     */
    public void updateAllHolograms() {
        if (!decentHologramsEnabled) {
            return;
        }

        for (String type : hologramLocations.keySet()) {
            updateHologram(type);
        }
    }

    /**
     * Update a specific hologram
     */
    public void updateHologram(String type) {
        // The type is not lower-cased here, so callers must pass the stored lower-case key.
        if (!decentHologramsEnabled) {
            return;
        }

        try {
            String hologramName = "myeconomy_top_" + type;
            Hologram hologram = DHAPI.getHologram(hologramName);

            // If the hologram was removed outside this class, nothing happens and it is not
            // recreated.
            if (hologram != null) {
                List<String> lines = buildHologramLines(type);
                DHAPI.setHologramLines(hologram, lines);
            }

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to update hologram: " + e.getMessage());
        }
    }

    /**
     * Build hologram lines for a specific type
     */
    private List<String> buildHologramLines(String type) {
        List<String> lines = new ArrayList<>();
        FileConfiguration config = plugin.getConfig();

        // Get title
        String title;
        // Any type other than weekly or monthly gets the global title.
        switch (type) {
            case TYPE_WEEKLY:
                title = config.getString("holograms.format.title-weekly", "&a&l--- TOP WEEKLY ---");
                break;
            case TYPE_MONTHLY:
                title = config.getString("holograms.format.title-monthly", "&b&l--- TOP MONTHLY ---");
                break;
            default:
                title = config.getString("holograms.format.title-global", "&6&l--- TOP GLOBAL ---");
                break;
        }
        lines.add(translateColors(title));
        // An empty line separates the title from the rankings.
        lines.add("");

        // Get top players for this type
        List<Map.Entry<UUID, Double>> topPlayers = getTopPlayersForType(type);

        if (topPlayers.isEmpty()) {
            String noData = config.getString("holograms.format.no-data", "&7No players yet");
            lines.add(translateColors(noData));
        } else {
            String lineFormat = config.getString("holograms.format.line-format",
                    "&e#{rank} &f{player} &7- &a{balance}");

            // Get currency symbol/name for {currency} placeholder
            String currency = plugin.getConfigManager().getCurrencySymbol();
            // When no symbol is configured, {currency} falls back to the plural currency name.
            if (currency.isEmpty()) {
                currency = plugin.getConfigManager().getCurrencyPlural();
            }

            int rank = 1;
            for (Map.Entry<UUID, Double> entry : topPlayers) {
                OfflinePlayer player = Bukkit.getOfflinePlayer(entry.getKey());
                // Players the server has no name for show as "Unknown".
                String playerName = player.getName() != null ? player.getName() : "Unknown";
                String balance = formatBalance(entry.getValue());

                // With the default format, rank 1, a balance of 1234.5, symbol "$" and 2 decimals,
                // this gives "&e#1 &f<name> &7- &a$1,234.50" before colours are translated. The
                // symbol comes from formatBalance, so a format that also uses {currency} shows it
                // twice.
                String line = lineFormat
                        .replace("{rank}", String.valueOf(rank))
                        .replace("{player}", playerName)
                        .replace("{balance}", balance)
                        .replace("{currency}", currency);

                lines.add(translateColors(line));
                rank++;
            }
        }

        return lines;
    }

    /**
     * Get top players for a specific type
     */
    private List<Map.Entry<UUID, Double>> getTopPlayersForType(String type) {
        // Every board shows at most ten entries, whatever the type.
        int limit = 10;

        switch (type) {
            case TYPE_WEEKLY:
                return plugin.getRankingManager().getWeeklyTop(limit);
            case TYPE_MONTHLY:
                return plugin.getRankingManager().getMonthlyTop(limit);
            default:
                return plugin.getRankingManager().getTopBalances(limit);
        }
    }

    /**
     * Format balance with currency symbol
     */
    private String formatBalance(double balance) {
        String symbol = plugin.getConfigManager().getCurrencySymbol();
        int decimals = plugin.getConfigManager().getCurrencyDecimals();
        // With 2 decimals the pattern is "%,.2f", which turns 1234.5 into "1,234.50" using the
        // default locale's grouping. With 0 decimals it rounds to a whole number.
        String formatted = String.format("%,." + decimals + "f", balance);

        if (!symbol.isEmpty()) {
            return symbol + formatted;
        }
        return formatted;
    }

    /**
     * Translate color codes
     */
    private String translateColors(String text) {
        if (text == null) return "";
        // Every ampersand becomes the section sign, not only those that start a colour code.
        return text.replace('&', '\u00A7');
    }

    // Getters
    public boolean isDecentHologramsEnabled() {
        return decentHologramsEnabled;
    }

    public Map<String, Location> getHologramLocations() {
        // Returns a copy, so callers cannot change the internal map.
        return new HashMap<>(hologramLocations);
    }

    public boolean hologramExists(String type) {
        // Lower-cases its argument, unlike updateHologram.
        return hologramLocations.containsKey(type.toLowerCase());
    }

    /**
     * Clean up when plugin disables
     */
    public void shutdown() {
        if (updateTask != null) {
            updateTask.cancel();
            // Nulling the field makes a second shutdown skip the cancel.
            updateTask = null;
        }

        // Holograms are not deleted, only their locations are saved
        saveHologramLocations();
    }

    /**
     * Reload holograms
     */
    public void reload() {
        if (updateTask != null) {
            // The field is not set to null. If config now disables holograms, the cancelled task
            // stays in place and no new one starts.
            updateTask.cancel();
        }

        // Holograms for types that are no longer loadable stay on display but drop out of
        // refreshes and saves.
        hologramLocations.clear();

        if (decentHologramsEnabled && isHologramsEnabled()) {
            loadHologramLocations();
            startUpdateTask();
            // Refreshes right away instead of waiting for the timer's first run.
            updateAllHolograms();
        }
    }
}
