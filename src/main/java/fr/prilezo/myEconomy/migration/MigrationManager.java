/*
 * Imports player balances from another economy plugin's per-player YAML files into this plugin's
 * economy. migrate picks a reader by source name. Each reader scans that source's data folder and
 * keeps positive balances whose file name parses as a UUID. It then hands the collected map to
 * applyMigration, which writes every entry through the economy manager, invalidates its cache and
 * reports the count. Feedback goes to the command sender as language messages, while files that
 * fail to load are only logged.
 */
package fr.prilezo.myEconomy.migration;

import fr.prilezo.myEconomy.MyEconomy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages data migration from other economy plugins.
 */
public class MigrationManager {
    
    private final MyEconomy plugin;

    public MigrationManager(MyEconomy plugin) {
        this.plugin = plugin;
    }

    /**
     * Migrate data from another plugin.
     * @param sender The command sender
     * @param source The source plugin (essentials, cmi)
     * @return true if successful
     */
    public boolean migrate(CommandSender sender, String source) {
        // Matching ignores case, so "ESSX" and "Essentials" both reach the Essentials reader. The
        // keys here should stay in line with getSupportedSources. The unknown-source message
        // echoes the argument as it was typed.
        switch (source.toLowerCase()) {
            case "essentials":
            case "essx":
                return migrateFromEssentials(sender);
            case "cmi":
                return migrateFromCMI(sender);
            default:
                sender.sendMessage(plugin.getLanguageManager().getMessage("migration-unknown-source")
                        .replace("{source}", source));
                return false;
        }
    }

    /**
     * Migrate from Essentials Economy.
     */
    private boolean migrateFromEssentials(CommandSender sender) {
        File pluginsFolder = plugin.getServer().getWorldContainer();
        // The path is resolved relative to the server's world container, giving <world
        // container>/plugins/Essentials/userdata.
        File essUserdata = new File(pluginsFolder, "plugins/Essentials/userdata");
        
        if (!essUserdata.exists()) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("migration-source-not-found")
                    .replace("{path}", essUserdata.getAbsolutePath()));
            return false;
        }

        Map<UUID, Double> balances = new HashMap<>();
        // listFiles returns null when the path is not a readable directory, and that case is
        // handled like an empty folder below.
        File[] files = essUserdata.listFiles((dir, name) -> name.endsWith(".yml"));
        
        if (files == null || files.length == 0) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("migration-no-data"));
            return false;
        }

        for (File file : files) {
            try {
                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                // A missing or non-numeric money entry yields 0.0, and zero or negative balances
                // are dropped rather than imported.
                double money = config.getDouble("money", 0.0);
                
                if (!(money <= 0)) {
                    String fileName = file.getName().replace(".yml", "");
                    try {
                        // The file name must parse as a UUID; a file named after a player name
                        // fails here and is skipped without a warning.
                        UUID uuid = UUID.fromString(fileName);
                        balances.put(uuid, money);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                }
            } catch (Exception e) {
                // A failure in one file is logged and the loop continues, so one bad file does not
                // abort the import.
                plugin.getLogger().log(Level.WARNING, "Error reading " + file.getName() + ": " + e.getMessage());
            }
        }

        return applyMigration(sender, balances, "Essentials");
    }

    /**
     * Migrate from CMI.
     */
    private boolean migrateFromCMI(CommandSender sender) {
        File pluginsFolder = plugin.getServer().getWorldContainer();
        File cmiData = new File(pluginsFolder, "plugins/CMI/UserData");
        
        if (!cmiData.exists()) {
            // The mixed-case folder is tried first and the lowercase one only when it is absent,
            // which matters on case-sensitive file systems. The not-found message then shows the
            // lowercase path.
            cmiData = new File(pluginsFolder, "plugins/CMI/userdata");
        }
        
        if (!cmiData.exists()) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("migration-source-not-found")
                    .replace("{path}", cmiData.getAbsolutePath()));
            return false;
        }

        Map<UUID, Double> balances = new HashMap<>();
        File[] files = cmiData.listFiles((dir, name) -> name.endsWith(".yml"));
        
        if (files == null || files.length == 0) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("migration-no-data"));
            return false;
        }

        for (File file : files) {
            try {
                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                // Stats.Balance wins when it holds a number; otherwise the top-level Balance is
                // used, or 0.0 if neither exists. For example, a file holding only Balance: 250
                // imports 250.
                double money = config.getDouble("Stats.Balance", config.getDouble("Balance", 0.0));
                
                if (!(money <= 0)) {
                    String fileName = file.getName().replace(".yml", "");
                    try {
                        UUID uuid = UUID.fromString(fileName);
                        balances.put(uuid, money);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Error reading " + file.getName() + ": " + e.getMessage());
            }
        }

        return applyMigration(sender, balances, "CMI");
    }

    /**
     * Apply the migration data.
     */
    private boolean applyMigration(CommandSender sender, Map<UUID, Double> balances, String sourceName) {
        // count ends equal to the number of map entries, so a run that read files but found no
        // usable balances still reports success with a count of 0.
        int count = 0;
        
        for (Map.Entry<UUID, Double> entry : balances.entrySet()) {
            plugin.getEconomyManager().setBalance(entry.getKey(), entry.getValue());
            count++;
        }
        
        // Invalidated once after all writes, so balances read afterwards reflect the imported
        // values.
        plugin.getEconomyManager().invalidateCache();
        
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("count", String.valueOf(count));
        placeholders.put("source", sourceName);
        
        sender.sendMessage(plugin.getLanguageManager().getMessage("migration-success", placeholders));
        return true;
    }

    /**
     * Get all supported migration sources.
     * @return Array of supported sources
     */
    public static String[] getSupportedSources() {
        // A new array is built on each call, so callers may modify it freely.
        return new String[]{"essentials", "essx", "cmi"};
    }
}
