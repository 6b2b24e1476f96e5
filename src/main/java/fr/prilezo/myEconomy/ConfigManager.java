package fr.prilezo.myEconomy;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed accessors over the plugin's config.yml. Every getter reads the current configuration
 * object, so values pick up changes after reload(). Where a getter nests two lookups, the dotted
 * key wins, then the older flat key, then the hard-coded default.
 */
public class ConfigManager {

    private final MyEconomy plugin;
    private FileConfiguration config;

    public ConfigManager(final MyEconomy plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    private void loadConfig() {
        // saveDefaultConfig only writes config.yml when it is missing. reloadConfig then re-reads
        // the file, so the field below reflects what is on disk.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    public void reload() {
        // reloadConfig replaces the plugin's configuration object, so the field must be re-read.
        // Keeping the old reference would keep serving the values from before the reload.
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    // ========== GÉNÉRAL ==========

    // Langue utilisée par le plugin (fr, en, etc.)
    public String getLanguage() {
        // Lookup order is general.language, then the flat "language" key, then "en".
        return config.getString("general.language", config.getString("language", "en")); // Compatibilité avec ancien format
    }

    // Mode debug pour afficher des logs supplémentaires dans la console
    public boolean isDebug() {
        return config.getBoolean("general.debug", false);
    }

    // Préfixe utilisé avant les messages du plugin
    public String getPrefix() {
        return config.getString("general.prefix", "&6[MyEconomy] &7");
    }

    // ========== MONNAIE ==========

    // Nom de la monnaie (pluriel)
    public String getCurrencyName() {
        return config.getString("currency.name", config.getString("currency-name", "coins")); // Compatibilité
    }

    // Nom de la monnaie au singulier (1 coin)
    public String getCurrencySingular() {
        return config.getString("currency.singular", config.getString("currency-singular", "coin"));
    }

    // Nom de la monnaie au pluriel (2 coins)
    public String getCurrencyPlural() {
        return config.getString("currency.plural", config.getString("currency-plural", "coins"));
    }

    // Symbole de la monnaie (ex: $, €, etc.)
    public String getCurrencySymbol() {
        return config.getString("currency.symbol", "");
    }

    // Nombre de décimales pour l'affichage des montants
    public int getCurrencyDecimals() {
        return config.getInt("currency.decimals", 2);
    }

    // Active le format court pour les grands nombres (ex: 1.5M au lieu de 1,500,000)
    public boolean isShortFormatEnabled() {
        return config.getBoolean("currency.short-format", true);
    }

    // Active les séparateurs de milliers (ex: 1,000,000)
    public boolean isThousandSeparatorEnabled() {
        return config.getBoolean("currency.thousand-separator", false);
    }

    public String getThousandSeparator() {
        return config.getString("currency.thousand-separator-char", ",");
    }

    // ========== SOLDE DE DÉPART ==========

    // Montant d'argent de départ pour les nouveaux joueurs
    public double getStartingBalance() {
        // A nested amount wins. Otherwise the flat "starting-balance" number is used, then 100.0.
        return config.getDouble("starting-balance.amount", config.getDouble("starting-balance", 100.0)); // Compatibilité
    }

    // Message personnalisé à afficher lors du premier solde
    public String getWelcomeMessage() {
        return config.getString("starting-balance.welcome-message", "");
    }

    // ========== PAIEMENTS ==========

    // Active ou désactive la commande /pay
    public boolean isPayEnabled() {
        return config.getBoolean("pay.enabled", true);
    }

    // Montant minimum pour un transfert
    public double getPayMinAmount() {
        return config.getDouble("pay.min-amount", 1.0);
    }

    // Montant maximum pour un transfert (0 = illimité)
    public double getPayMaxAmount() {
        double max = config.getDouble("pay.max-amount", 0.0);
        // Zero or a negative value maps to Double.MAX_VALUE, so "amount > max" never trips when
        // there is no limit.
        return max <= 0 ? Double.MAX_VALUE : max;
    }

    // Taxe sur les transferts en pourcentage
    public double getPayTaxPercentage() {
        // Returned as written in the file, for example 5.0 for 5%. The auction-house taxes below
        // are instead divided into fractions.
        return config.getDouble("pay.tax-percentage", 0.0);
    }

    // Confirmation requise pour les transferts au-dessus de ce montant (0 = jamais)
    public double getPayConfirmationThreshold() {
        double threshold = config.getDouble("pay.require-confirmation-above", 10000.0);
        // Zero or a negative value maps to Double.MAX_VALUE, so no amount ever crosses the
        // threshold.
        return threshold <= 0 ? Double.MAX_VALUE : threshold;
    }

    // Autorise ou non les joueurs à s'envoyer de l'argent à eux-mêmes
    public boolean isAllowSelfPay() {
        return config.getBoolean("pay.allow-self-pay", false);
    }

    // Montants rapides disponibles dans la GUI de paiement
    public List<Integer> getPayQuickAmounts() {
        // An absent key yields an empty list rather than null.
        return config.getIntegerList("pay.quick-amounts");
    }

    // ========== CLASSEMENTS ==========

    // Nombre de joueurs à afficher dans le top
    public int getTopSize() {
        return config.getInt("rankings.top-size", 10);
    }

    // Réinitialisation automatique des classements chaque semaine
    public boolean isWeeklyRankingEnabled() {
        return config.getBoolean("rankings.weekly.enabled", true);
    }

    // Jour de réinitialisation hebdomadaire (monday, sunday, etc.)
    public String getWeeklyResetDay() {
        return config.getString("rankings.weekly.reset-day", "monday");
    }

    public int getWeeklyRankingUpdateInterval() {
        return config.getInt("rankings.weekly.update-interval", 60);
    }

    public boolean isWeeklyRewardsEnabled() {
        return config.getBoolean("rankings.weekly.rewards.enabled", true);
    }

    public double getWeeklyReward(int position) {
        // The key is built from the rank, for example position 1 reads
        // "rankings.weekly.rewards.positions.1". Ranks with no entry pay 0.0.
        return config.getDouble("rankings.weekly.rewards.positions." + position, 0.0);
    }

    public boolean isMonthlyRankingEnabled() {
        return config.getBoolean("rankings.monthly.enabled", true);
    }

    public int getMonthlyResetDay() {
        return config.getInt("rankings.monthly.reset-day", 1);
    }

    public int getMonthlyRankingUpdateInterval() {
        return config.getInt("rankings.monthly.update-interval", 60);
    }

    public boolean isMonthlyRewardsEnabled() {
        return config.getBoolean("rankings.monthly.rewards.enabled", true);
    }

    public double getMonthlyReward(int position) {
        // Same scheme as the weekly rewards: unlisted ranks pay 0.0.
        return config.getDouble("rankings.monthly.rewards.positions." + position, 0.0);
    }

    // ========== SÉCURITÉ ==========

    // Limite le nombre de transactions par joueur par minute
    public int getMaxTransactionsPerMinute() {
        return config.getInt("security.max-transactions-per-minute", 20);
    }

    // Temps d'attente entre deux transactions (en secondes)
    public int getTransactionCooldown() {
        return config.getInt("security.transaction-cooldown", 3);
    }

    // Solde maximum qu'un joueur peut avoir (0 = illimité)
    public double getMaxBalance() {
        double max = config.getDouble("security.max-balance", 0.0);
        // Zero or a negative value maps to Double.MAX_VALUE, meaning no ceiling.
        return max <= 0 ? Double.MAX_VALUE : max;
    }

    // Solde minimum (ou maximum négatif) qu'un joueur peut avoir
    public double getMinBalance() {
        return config.getDouble("security.min-balance", 0.0);
    }

    // Autorise ou non les joueurs à avoir un solde négatif
    public boolean isAllowNegativeBalance() {
        return config.getBoolean("security.allow-negative-balance", false);
    }

    // ========== DATABASE ==========

    // Type de base de données (yaml, mysql, sqlite)
    public String getDatabaseType() {
        // Lower-cased so "MySQL" or "SQLITE" in the file still match the lower-case comparisons
        // done by callers.
        return config.getString("database.type", "yaml").toLowerCase();
    }

    // Hôte du serveur MySQL (ex: localhost ou IP)
    public String getMySQLHost() {
        return config.getString("database.mysql.host", "localhost");
    }

    // Port du serveur MySQL (défaut: 3306)
    public int getMySQLPort() {
        return config.getInt("database.mysql.port", 3306);
    }

    // Nom de la base de données MySQL
    public String getMySQLDatabase() {
        return config.getString("database.mysql.database", "myeconomy");
    }

    // Utilisateur MySQL
    public String getMySQLUsername() {
        return config.getString("database.mysql.username", "root");
    }

    // Mot de passe MySQL
    public String getMySQLPassword() {
        return config.getString("database.mysql.password", "");
    }

    // Utilise SSL pour la connexion MySQL
    public boolean getMySQLUseSSL() {
        return config.getBoolean("database.mysql.use-ssl", false);
    }

    // Préfixe des tables MySQL
    public String getMySQLTablePrefix() {
        return config.getString("database.mysql.table-prefix", "myeco_");
    }

    public String getSQLitePath() {
        return config.getString("database.sqlite.path", "economy.db");
    }

    // ========== HÔTEL DES VENTES ==========

    // Active ou désactive l'hôtel des ventes
    public boolean isAuctionHouseEnabled() {
        return config.getBoolean("auction-house.enabled", true);
    }

    // Enregistre les transactions de l'hôtel des ventes
    public boolean isAuctionHouseTrackTransactions() {
        return config.getBoolean("auction-house.track-transactions", true);
    }

    // Écrit les grandes transactions dans la console
    public boolean isAuctionHouseLogLargeTransactions() {
        return config.getBoolean("auction-house.log-large-transactions", true);
    }

    // Seuil minimal pour considérer une transaction comme importante
    public double getLargeTransactionThreshold() {
        return config.getDouble("auction-house.large-transaction-threshold", 10000.0);
    }

    public double getAuctionHouseSaleTaxPercentage() {
        // Returned as a fraction. The default 5.0 becomes 0.05, so a sale of 200 yields a tax of
        // 10.
        return config.getDouble("auction-house.sale-tax-percentage", 5.0) / 100.0; // 5% par défaut
    }

    public double getAuctionHousePurchaseTaxPercentage() {
        // Fraction, not a percentage: 0.0 stays 0.0.
        return config.getDouble("auction-house.purchase-tax-percentage", 0.0) / 100.0; // 0% par défaut
    }

    public double getAuctionHouseCommissionPercentage() {
        // Fraction: the default 2.0 becomes 0.02.
        return config.getDouble("auction-house.commission-percentage", 2.0) / 100.0; // 2% par défaut
    }

    public boolean isAuctionHouseApplyTaxes() {
        return config.getBoolean("auction-house.apply-taxes", true);
    }

    public boolean isAuctionHouseSendNotifications() {
        return config.getBoolean("auction-house.send-notifications", true);
    }

    // Paramètres pour les prix dynamiques
    public boolean isAuctionHouseDynamicPricingEnabled() {
        return config.getBoolean("auction-house.dynamic-pricing.enabled", true);
    }

    public int getAuctionHouseHighSupplyThreshold() {
        return config.getInt("auction-house.dynamic-pricing.high-supply-threshold", 50);
    }

    public int getAuctionHouseLowSupplyThreshold() {
        return config.getInt("auction-house.dynamic-pricing.low-supply-threshold", 5);
    }

    public double getAuctionHouseMaxPriceMultiplier() {
        return config.getDouble("auction-house.dynamic-pricing.max-price-multiplier", 1.5);
    }

    public int getAuctionHousePriceUpdateInterval() {
        return config.getInt("auction-house.dynamic-pricing.update-interval", 5);
    }

    public boolean isAuctionHouseBlockOverpricedSales() {
        return config.getBoolean("auction-house.dynamic-pricing.block-overpriced-sales", false);
    }


    // ========== MARKET LEARNING ==========

    // Active ou désactive le système d'apprentissage des prix
    public boolean isMarketLearningEnabled() {
        return config.getBoolean("market-learning.enabled", true);
    }

    // Rétention des données de transactions en jours
    public int getMarketDataRetentionDays() {
        return config.getInt("market-learning.data-retention-days", 14);
    }

    // Fenêtre de temps pour le calcul des prix (en millisecondes)
    public long getMarketLearningTimeWindow() {
        // Retourne en millisecondes (conversion depuis jours)
        int days = getMarketDataRetentionDays();
        // The 24L forces long arithmetic. With int, any value above 24 days would overflow,
        // because 25 × 86,400,000 is greater than 2,147,483,647. The default 14 days gives
        // 1,209,600,000 ms.
        return days * 24L * 60L * 60L * 1000L;
    }

    // Intervalle de nettoyage automatique (en secondes)
    public long getMarketLearningCleanupInterval() {
        // In seconds, unlike the time window above, which is in milliseconds.
        return config.getLong("market-learning.cleanup-interval", 3600L);
    }

    // Sources de transactions à tracker
    public boolean isMarketLearningTrackAuctionHouse() {
        return config.getBoolean("market-learning.track-sources.auction-house", true);
    }

    public boolean isMarketLearningTrackPlayerTrades() {
        return config.getBoolean("market-learning.track-sources.player-trades", true);
    }

    public boolean isMarketLearningTrackShops() {
        return config.getBoolean("market-learning.track-sources.shops", true);
    }

    public boolean isMarketLearningTrackAdminGive() {
        return config.getBoolean("market-learning.track-sources.admin-give", false);
    }

    // ========== BACKUPS ==========

    // Active les sauvegardes automatiques de la base de données
    public boolean isBackupEnabled() {
        return config.getBoolean("backup.enabled", true);
    }

    // Intervalle entre chaque backup (en heures)
    public int getBackupInterval() {
        return config.getInt("backup.interval-hours", 6);
    }

    // Nombre maximum de fichiers de backup à conserver
    public int getMaxBackupsToKeep() {
        return config.getInt("backup.max-backups", 10);
    }

    // Compresse les backups
    public boolean isBackupCompress() {
        return config.getBoolean("backup.compress", true);
    }

    // ========== INTÉGRATION DISCORD ==========

    // Active l'envoi de webhooks Discord (nécessite webhook-url)
    public boolean isDiscordEnabled() {
        return config.getBoolean("discord.enabled", false);
    }

    // URL du webhook Discord
    public String getDiscordWebhookUrl() {
        return config.getString("discord.webhook-url", "");
    }

    // Envoie un message pour les transactions importantes
    public boolean isDiscordNotifyLargeTransactions() {
        return config.getBoolean("discord.events.large-transactions", true);
    }

    // Envoie un message lors des récompenses de classement
    public boolean isDiscordNotifyRankingRewards() {
        return config.getBoolean("discord.events.ranking-rewards", true);
    }

    // Envoie un message pour les actions d'administration
    public boolean isDiscordNotifyAdminActions() {
        return config.getBoolean("discord.events.admin-actions", true);
    }

    // ========== CACHE ==========

    public int getBalanceCacheTTL() {
        return config.getInt("cache.balance-ttl", 30);
    }

    public int getCacheCleanupInterval() {
        return config.getInt("cache.cleanup-interval", 1);
    }

    // ========== NOTIFICATIONS ==========

    // Active les notifications pour les joueurs
    public boolean isNotificationsEnabled() {
        return config.getBoolean("notifications.enabled", true);
    }

    public long getNotificationDelay() {
        // In server ticks. The default of 20 is one second at the normal 20 ticks per second.
        return config.getLong("notifications.delay-ticks", 20L);
    }

    public boolean isNotifyPaymentReceived() {
        return config.getBoolean("notifications.types.payment-received", true);
    }

    public boolean isNotifyRankingReward() {
        return config.getBoolean("notifications.types.ranking-reward", true);
    }

    public boolean isNotifyAuctionSale() {
        return config.getBoolean("notifications.types.auction-sale", true);
    }

    // ========== GUI ==========

    public boolean isGuiAnimations() {
        return config.getBoolean("gui.animations", false);
    }

    public String getGuiBorderColor() {
        return config.getString("gui.border-color", "GRAY_STAINED_GLASS_PANE");
    }

    public boolean isGuiSoundOpenMenu() {
        return config.getBoolean("gui.sounds.open-menu", true);
    }

    public boolean isGuiSoundClick() {
        return config.getBoolean("gui.sounds.click", true);
    }

    public boolean isGuiSoundTransaction() {
        return config.getBoolean("gui.sounds.transaction", true);
    }
}
