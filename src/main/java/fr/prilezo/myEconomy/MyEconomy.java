/*
 * Plugin entry point that builds every manager on enable, keeps each in a field and exposes it
 * through a getter, so other classes reach one another through the plugin instance or the static
 * getInstance. onEnable creates the managers in a fixed order, starts a periodic confirmation
 * cleanup, wires the commands to their executors and registers optional services for Vault,
 * PlaceholderAPI and MyCore when those plugins are present. The auction-house integration and
 * hologram manager are created one tick later, so their getters return null until then. onDisable
 * releases the managers, saves the audit log and takes a final backup, checking each field for
 * null first.
 */
package fr.prilezo.myEconomy;

import fr.prilezo.myEconomy.audit.AuditLogger;
import fr.prilezo.myEconomy.backup.BackupManager;
import org.bstats.bukkit.Metrics;
import fr.prilezo.myEconomy.commands.BalanceCommand;
import fr.prilezo.myEconomy.commands.BaltopCommand;
import fr.prilezo.myEconomy.commands.EcoCommand;
import fr.prilezo.myEconomy.commands.MenuCommand;
import fr.prilezo.myEconomy.commands.PayCommand;
import fr.prilezo.myEconomy.commands.TransactionsCommand;
import fr.prilezo.myEconomy.database.DatabaseManager;
import fr.prilezo.myEconomy.discord.DiscordWebhook;
import fr.prilezo.myEconomy.gui.GUIConfig;
import fr.prilezo.myEconomy.gui.MainEconomyGUI;
import fr.prilezo.myEconomy.gui.MarketPricesGUI;
import fr.prilezo.myEconomy.hologram.HologramManager;
import fr.prilezo.myEconomy.integration.AuctionHouseIntegration;
import fr.prilezo.myEconomy.integration.MyEconomyProvider;
import fr.prilezo.myEconomy.market.MarketIntelligence;
import fr.prilezo.myEconomy.notifications.NotificationManager;
import fr.prilezo.myEconomy.placeholder.MyEconomyPlaceholders;
import fr.prilezo.myEconomy.vault.MyEconomyVault;
import fr.prilezo.mycore.api.MyCoreAPI;
import fr.prilezo.mycore.api.economy.EconomyProvider;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class MyEconomy extends JavaPlugin {
    
    /**
     * Set at the start of onEnable and never cleared, so getInstance returns null only before the
     * first enable.
     */
    private static MyEconomy instance;
    
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private DatabaseManager databaseManager;
    private EconomyManager economyManager;
    private StatsManager statsManager;
    private SecurityManager securityManager;
    private RankingManager rankingManager;
    private AuditLogger auditLogger;
    private BackupManager backupManager;
    private GUIConfig guiConfig;
    private MainEconomyGUI mainEconomyGUI;
    private MarketPricesGUI marketPricesGUI;
    private AuctionHouseIntegration auctionHouseIntegration;
    private MarketIntelligence marketIntelligence;
    private NotificationManager notificationManager;
    private DiscordWebhook discordWebhook;
    private HologramManager hologramManager;
    
    @Override
    public void onEnable() {
        instance = this;
        
        // Initialize bStats metrics
        new Metrics(this, 29191);
        
        // Initialize managers (order is important!)
        this.configManager = new ConfigManager(this);
        // Its constructor reads the language through getConfigManager, so it has to come after the
        // config manager.
        this.languageManager = new LanguageManager(this);
        this.databaseManager = new DatabaseManager(this);
        this.economyManager = new EconomyManager(this);
        this.statsManager = new StatsManager(this);
        // The cleanup timer scheduled right after this uses the field, so it must be assigned
        // first; its delay and period of 600 ticks mean, at 20 ticks per second, a first run 30
        // seconds after enable and then one every 30 seconds on the main thread.
        this.securityManager = new SecurityManager(this);
        
        // Schedule cleanup task for expired confirmations (every 30 seconds)
        getServer().getScheduler().runTaskTimer(this, () -> this.securityManager.cleanupExpiredConfirmations(), 600, 600);
        
        // Its constructor starts an asynchronous timer whose first run is immediate and uses the
        // config, database and economy managers built above.
        this.rankingManager = new RankingManager(this);
        this.auditLogger = new AuditLogger(this);
        this.backupManager = new BackupManager(this);
        this.notificationManager = new NotificationManager(this);
        this.discordWebhook = new DiscordWebhook(this);
        
        // Initialize GUI system
        this.guiConfig = new GUIConfig(this);
        this.mainEconomyGUI = new MainEconomyGUI(this);
        this.marketPricesGUI = new MarketPricesGUI(this);
        
        // Market Intelligence (if enabled)
        if (this.configManager.isMarketLearningEnabled()) {
            // Stays null when market learning is off, so callers of getMarketIntelligence must
            // handle null.
            this.marketIntelligence = new MarketIntelligence(this);
            getLogger().info("Market intelligence enabled - Automatic price learning!");
        }
        
        // Register commands
        getCommand("balance").setExecutor(new BalanceCommand(this.economyManager));
        // Executor and tab completer are separate command objects here, as for every command
        // registered in pairs; baltop and ecomenu get no tab completer.
        getCommand("balance").setTabCompleter(new BalanceCommand(this.economyManager));
        getCommand("pay").setExecutor(new PayCommand(this.economyManager));
        getCommand("pay").setTabCompleter(new PayCommand(this.economyManager));
        getCommand("baltop").setExecutor(new BaltopCommand(this.economyManager));
        getCommand("eco").setExecutor(new EcoCommand(this.economyManager));
        getCommand("eco").setTabCompleter(new EcoCommand(this.economyManager));
        getCommand("ecomenu").setExecutor(new MenuCommand(this));
        getCommand("transactions").setExecutor(new TransactionsCommand(this));
        getCommand("transactions").setTabCompleter(new TransactionsCommand(this));
        
        // Enable Vault integration (optional)
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            // Registered at Normal priority, so a Vault economy that another plugin registers at a
            // higher priority is returned ahead of this one.
            getServer().getServicesManager().register(
                Economy.class,
                new MyEconomyVault(this),
                this,
                ServicePriority.Normal
            );
            getLogger().info("Vault integration enabled!");
        } else {
            getLogger().info("Vault is not installed. Vault API will not be available.");
        }
        
        // Initialize Auction House integration on the next tick
        getServer().getScheduler().runTask(this, () -> {
            // A task with no delay runs on the next server tick, so this field and the hologram
            // manager stay null for the rest of onEnable and until that tick.
            this.auctionHouseIntegration = new AuctionHouseIntegration(this);
        });
        
        // Initialize Hologram system on the next tick
        getServer().getScheduler().runTask(this, () -> {
            this.hologramManager = new HologramManager(this);
        });
        
        // Register with MyCore ecosystem
        registerWithMyCore();
        
        // Enable PlaceholderAPI integration (optional)
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new MyEconomyPlaceholders(this).register();
            getLogger().info("PlaceholderAPI expansion registered!");
        }
        
        getLogger().info("MyEconomy has been enabled successfully!");
    }
    
    /**
     * Each field is null-checked because the plugin can be disabled after an enable that stopped
     * partway, and the hologram manager is only set a tick after enable.
     */
    @Override
    public void onDisable() {
        // Unregister from MyCore ecosystem
        unregisterFromMyCore();
        
        // Shut down holograms
        if (this.hologramManager != null) {
            this.hologramManager.shutdown();
        }
        
        // Stop ranking updates
        if (this.rankingManager != null) {
            // The ranking timer is cancelled before the economy manager and database shut down, so
            // no further scheduled ranking update starts against them.
            this.rankingManager.shutdown();
        }
        
        // Shut down backup manager
        if (this.backupManager != null) {
            this.backupManager.shutdown();
        }
        
        // Shut down economy manager
        if (this.economyManager != null) {
            this.economyManager.shutdown();
        }
        
        // Disconnect database
        if (this.databaseManager != null) {
            this.databaseManager.disconnect();
        }
        
        // Save the audit log, so that the shutdown backup holds it
        if (this.auditLogger != null) {
            this.auditLogger.saveAuditLog();
        }
        
        // Create backup on shutdown
        if (this.backupManager != null) {
            // Runs after backupManager.shutdown and after the audit log is written, so the
            // shutdown backup is the last step and includes that log.
            this.backupManager.createBackup();
        }
        
        getLogger().info("MyEconomy has been disabled.");
    }
    
    public static MyEconomy getInstance() {
        return instance;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }
    
    public EconomyManager getEconomyManager() {
        return economyManager;
    }
    
    public StatsManager getStatsManager() {
        return statsManager;
    }
    
    public SecurityManager getSecurityManager() {
        return securityManager;
    }
    
    public RankingManager getRankingManager() {
        return rankingManager;
    }
    
    public LanguageManager getLanguageManager() {
        return languageManager;
    }
    
    public MainEconomyGUI getMainEconomyGUI() {
        return mainEconomyGUI;
    }
    
    public DiscordWebhook getDiscordWebhook() {
        return discordWebhook;
    }
    
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
    
    public AuditLogger getAuditLogger() {
        return auditLogger;
    }
    
    public BackupManager getBackupManager() {
        return backupManager;
    }
    
    public AuctionHouseIntegration getAuctionHouseIntegration() {
        // Null until the task scheduled in onEnable has run one tick later.
        return auctionHouseIntegration;
    }
    
    public MarketIntelligence getMarketIntelligence() {
        return marketIntelligence;
    }
    
    public MarketPricesGUI getMarketPricesGUI() {
        return marketPricesGUI;
    }
    
    public GUIConfig getGUIConfig() {
        return guiConfig;
    }
    
    public HologramManager getHologramManager() {
        // Null until one tick after enable, like the auction-house integration.
        return hologramManager;
    }
    
    /**
     * Register MyEconomy as EconomyProvider in MyCore ecosystem
     */
    private void registerWithMyCore() {
        // Registration is only attempted when MyCore is loaded; any exception from its API is
        // logged as a warning so enabling continues without it.
        if (getServer().getPluginManager().getPlugin("MyCore") != null) {
            try {
                MyCoreAPI.register(
                    EconomyProvider.class,
                    new MyEconomyProvider(this),
                    this
                );
                getLogger().info("Registered with MyCore ecosystem!");
            } catch (Exception e) {
                getLogger().warning("Failed to register with MyCore: " + e.getMessage());
            }
        }
    }
    
    /**
     * Unregister from MyCore ecosystem
     */
    private void unregisterFromMyCore() {
        if (getServer().getPluginManager().getPlugin("MyCore") != null) {
            try {
                // Errors are ignored so that a MyCore failure never stops the rest of onDisable.
                MyCoreAPI.unregisterAll(this);
            } catch (Exception ignored) {}
        }
    }
}
