/*
 * Reads menu settings from gui.yml in the plugin's data folder and turns them into ready-to-use
 * values: Materials, Sounds, slot numbers, menu sizes and text whose & colour codes become §
 * codes. The constructor copies the bundled gui.yml into place when it is absent and loads it, and
 * reload() later re-reads the same file into a new configuration object. Slot, size, name,
 * material and sound getters each supply a default, and the Material and Sound parsers catch
 * failures and return a fallback, so a missing or misspelled entry yields a default instead of an
 * exception. Only the loaded configuration is kept, so every getter reflects the latest load on
 * its next call.
 */
package fr.prilezo.myEconomy.gui;

import fr.prilezo.myEconomy.MyEconomy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Utility class to read GUI configuration from gui.yml
 */
public class GUIConfig {
    
    /**
     * Held so loadConfig can resolve the data folder and copy the bundled resource from the
     * plugin.
     */
    private final MyEconomy plugin;
    /**
     * Not final because reload() replaces it wholesale; every getter reads through this field and
     * so sees the most recent load.
     */
    private FileConfiguration config;
    /**
     * Set once in loadConfig and reused by reload(), which therefore never re-resolves the path
     * and never recreates a file deleted after startup.
     */
    private File configFile;
    
    public GUIConfig(MyEconomy plugin) {
        this.plugin = plugin;
        // Loading happens inside the constructor, so every getter can rely on config being
        // non-null from the moment the object exists.
        loadConfig();
    }
    
    /**
     * Loads the configuration file.
     * Creates the file with default values if it doesn't exist.
     */
    private void loadConfig() {
        configFile = new File(plugin.getDataFolder(), "gui.yml");
        if (!configFile.exists()) {
            // saveResource copies the gui.yml packed in the plugin jar; false means an existing
            // file is never overwritten, though the exists() check already skips that case.
            plugin.saveResource("gui.yml", false);
        }
        // Bukkit's loadConfiguration returns an empty configuration rather than throwing when the
        // file cannot be read, in which case every getter falls back to its default.
        config = YamlConfiguration.loadConfiguration(configFile);
    }
    
    /**
     * Reloads the configuration file.
     */
    public void reload() {
        // A new object replaces the old one, so any configuration handed out earlier by
        // getConfig() keeps the previous values.
        config = YamlConfiguration.loadConfiguration(configFile);
    }
    
    // ===== Global Configuration =====
    
    public Material getBorderMaterial() {
        String mat = config.getString("global.border-material", "GRAY_STAINED_GLASS_PANE");
        // The name is upper-cased before Material.valueOf, so gray_stained_glass_pane works too;
        // an unknown name throws, and any exception here gives the grey pane.
        try {
            return Material.valueOf(mat.toUpperCase());
        } catch (Exception e) {
            return Material.GRAY_STAINED_GLASS_PANE;
        }
    }
    
    public boolean isSoundsEnabled() {
        return config.getBoolean("global.sounds-enabled", true);
    }
    
    /**
     * Converts a sound name string into a Sound using the sound registry.
     */
    private Sound getSound(String soundName, Sound defaultSound) {
        // An empty or missing name goes straight to the caller's fallback before any lookup is
        // attempted.
        if (soundName == null || soundName.isEmpty()) {
            return defaultSound;
        }
        
        try {
            // Keys are lower-cased, so "Ui.Button.Click" becomes "ui.button.click".
            String key = soundName.toLowerCase();
            // Enum-style names (no dots) name the constant, so ENTITY_EXPERIENCE_ORB_PICKUP keeps
            // its underscores; an unknown name throws and is caught below.
            if (!key.contains(".")) {
                return Sound.valueOf(soundName.toUpperCase());
            }
            
            // Dotted names are looked up in the minecraft namespace, so block.amethyst_block.step
            // resolves as minecraft:block.amethyst_block.step; an unregistered key returns null,
            // which maps to the fallback.
            Sound sound = Registry.SOUNDS.get(NamespacedKey.minecraft(key));
            return sound != null ? sound : defaultSound;
        } catch (Exception e) {
            return defaultSound;
        }
    }
    
    public boolean isAnimationsEnabled() {
        // Animations stay off unless the file enables them, whereas sounds default to on.
        return config.getBoolean("global.animations", false);
    }
    
    // ===== Main Menu =====
    
    public String getMainMenuTitle() {
        return colorize(config.getString("main-menu.title", "&6&lMyEconomy"));
    }
    
    public int getMainMenuSize() {
        return config.getInt("main-menu.size", 54);
    }
    
    public int getFortuneSlot() {
        return config.getInt("main-menu.fortune.slot", 4);
    }
    
    public Material getFortuneMaterial() {
        return getMaterial("main-menu.fortune.material", Material.GOLD_BLOCK);
    }
    
    public String getFortuneName() {
        return colorize(config.getString("main-menu.fortune.name", "&6&lYour Fortune"));
    }
    
    public List<String> getFortuneLore() {
        return colorizeList(config.getStringList("main-menu.fortune.lore"));
    }
    
    public int getPaySlot() {
        return config.getInt("main-menu.pay.slot", 19);
    }
    
    public Material getPayMaterial() {
        return getMaterial("main-menu.pay.material", Material.EMERALD);
    }
    
    public String getPayName() {
        return colorize(config.getString("main-menu.pay.name", "&a&lPay"));
    }
    
    public List<String> getPayLore() {
        return colorizeList(config.getStringList("main-menu.pay.lore"));
    }
    
    public Sound getPaySound() {
        // Each sound getter has two defaults: the string is used when the key is absent, and the
        // Sound constant only when that string or the configured one cannot be resolved.
        return getSound(config.getString("main-menu.pay.sound", "block.amethyst_block.step"), Sound.UI_BUTTON_CLICK);
    }
    
    public Sound getFortuneSound() {
        return getSound(config.getString("main-menu.fortune.sound", "block.amethyst_block.hit"), Sound.UI_BUTTON_CLICK);
    }
    
    public int getTopGlobalSlot() {
        return config.getInt("main-menu.top-global.slot", 21);
    }
    
    public Material getTopGlobalMaterial() {
        return getMaterial("main-menu.top-global.material", Material.DIAMOND);
    }
    
    public String getTopGlobalName() {
        return colorize(config.getString("main-menu.top-global.name", "&b&lGlobal Top"));
    }
    
    public List<String> getTopGlobalLore() {
        return colorizeList(config.getStringList("main-menu.top-global.lore"));
    }
    
    public Sound getTopGlobalSound() {
        return getSound(config.getString("main-menu.top-global.sound", "entity.experience_orb.pickup"), Sound.UI_BUTTON_CLICK);
    }
    
    public int getTopWeeklySlot() {
        return config.getInt("main-menu.top-weekly.slot", 23);
    }
    
    public Material getTopWeeklyMaterial() {
        return getMaterial("main-menu.top-weekly.material", Material.GOLDEN_APPLE);
    }
    
    public String getTopWeeklyName() {
        return colorize(config.getString("main-menu.top-weekly.name", "&e&lWeekly Top"));
    }
    
    public List<String> getTopWeeklyLore() {
        return colorizeList(config.getStringList("main-menu.top-weekly.lore"));
    }
    
    public Sound getTopWeeklySound() {
        return getSound(config.getString("main-menu.top-weekly.sound", "entity.experience_orb.pickup"), Sound.UI_BUTTON_CLICK);
    }
    
    public int getTopMonthlySlot() {
        return config.getInt("main-menu.top-monthly.slot", 25);
    }
    
    public Material getTopMonthlyMaterial() {
        return getMaterial("main-menu.top-monthly.material", Material.NETHER_STAR);
    }
    
    public String getTopMonthlyName() {
        return colorize(config.getString("main-menu.top-monthly.name", "&d&lMonthly Top"));
    }
    
    public List<String> getTopMonthlyLore() {
        return colorizeList(config.getStringList("main-menu.top-monthly.lore"));
    }
    
    public Sound getTopMonthlySound() {
        return getSound(config.getString("main-menu.top-monthly.sound", "entity.experience_orb.pickup"), Sound.UI_BUTTON_CLICK);
    }
    
    public int getAdminSlot() {
        return config.getInt("main-menu.admin.slot", 49);
    }
    
    public Material getAdminMaterial() {
        return getMaterial("main-menu.admin.material", Material.COMMAND_BLOCK);
    }
    
    public String getAdminName() {
        return colorize(config.getString("main-menu.admin.name", "&c&lAdmin"));
    }
    
    public List<String> getAdminLore() {
        return colorizeList(config.getStringList("main-menu.admin.lore"));
    }
    
    public Sound getAdminButtonSound() {
        return getSound(config.getString("main-menu.admin.sound", "block.note_block.pling"), Sound.UI_BUTTON_CLICK);
    }
    
    public Sound getCloseSound() {
        return getSound(config.getString("main-menu.close.sound", "block.wooden_door.close"), Sound.UI_BUTTON_CLICK);
    }
    
    public int getCloseSlot() {
        return config.getInt("main-menu.close.slot", 53);
    }
    
    public Material getCloseMaterial() {
        return getMaterial("main-menu.close.material", Material.BARRIER);
    }
    
    public String getCloseName() {
        return colorize(config.getString("main-menu.close.name", "&c&lClose"));
    }
    
    public int getCategorySlot(String category) {
        // Category names are lower-cased for the path, so "Food" reads
        // main-menu.categories.food.slot; an absent slot gives 0, the top-left slot of the menu.
        return config.getInt("main-menu.categories." + category.toLowerCase() + ".slot", 0);
    }
    
    public Material getCategoryMaterial(String category) {
        String path = "main-menu.categories." + category.toLowerCase() + ".material";
        return getMaterial(path, Material.STONE);
    }
    
    public String getCategoryName(String category) {
        // The fallback name keeps the caller's original case, so an unconfigured "Food" shows as
        // §7Food.
        return colorize(config.getString("main-menu.categories." + category.toLowerCase() + ".name", "&7" + category));
    }
    
    public List<String> getCategoryLore(String category) {
        return colorizeList(config.getStringList("main-menu.categories." + category.toLowerCase() + ".lore"));
    }
    
    public Sound getCategorySound(String category) {
        String path = "main-menu.categories." + category.toLowerCase() + ".sound";
        return getSound(config.getString(path, "ui.button.click"), Sound.UI_BUTTON_CLICK);
    }
    
    // ===== Rankings Menu =====
    
    public String getRankingsTitle(String type) {
        // Unlike the category getters, type is used as given with no lower-casing, so the section
        // name must match its case exactly.
        return colorize(config.getString("rankings-menu." + type + ".title", "&b&lRanking"));
    }
    
    public int getRankingsSize() {
        // Only the global section's size is read, whatever ranking type is being shown.
        return config.getInt("rankings-menu.global.size", 54);
    }
    
    public List<Integer> getRankingsSlots() {
        List<Integer> slots = new ArrayList<>();
        // Expects a list of maps such as [{slot: 10}, {slot: 11}]; entries that are not maps or
        // have no slot key are skipped, and list order is kept, so the first slot holds the first
        // position.
        List<?> list = config.getList("rankings-menu.positions", new ArrayList<>());
        for (Object obj : list) {
            if (obj instanceof Map<?, ?> map && map.containsKey("slot")) {
                slots.add((Integer) map.get("slot"));
            }
        }
        // When nothing usable is configured, ten default slots are used, seven from 19 and three
        // from 28; addAll into the ArrayList keeps the returned list modifiable.
        if (slots.isEmpty()) {
            // Default slots
            slots.addAll(List.of(19, 20, 21, 22, 23, 24, 25, 28, 29, 30));
        }
        return slots;
    }
    
    public String getRankingColor(int position) {
        // Keyed by the numeric position, so position 1 reads rankings-menu.colors.1; positions
        // without an entry get grey &7.
        return colorize(config.getString("rankings-menu.colors." + position, "&7"));
    }
    
    public Material getRankingMaterial(int position) {
        return getMaterial("rankings-menu.materials." + position, Material.IRON_INGOT);
    }
    
    public String getRankingEntryName() {
        // The {color}, {position} and {player} placeholders are returned unreplaced; only the
        // colour codes are converted here.
        return colorize(config.getString("rankings-menu.entry.name", "{color}#{position} {player}"));
    }
    
    public List<String> getRankingEntryLore() {
        return colorizeList(config.getStringList("rankings-menu.entry.lore"));
    }
    
    public Sound getRankingPositionSound(int position) {
        String path = "rankings-menu.position-config." + position + ".sound";
        return getSound(config.getString(path, "entity.experience_orb.pickup"), Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
    }
    
    // ===== Special Sounds =====
    
    public Sound getTransactionSuccessSound() {
        return getSound(config.getString("special-sounds.transaction-success", "entity.player.levelup"), Sound.ENTITY_PLAYER_LEVELUP);
    }
    
    public Sound getTransactionErrorSound() {
        return getSound(config.getString("special-sounds.transaction-error", "entity.villager.no"), Sound.ENTITY_VILLAGER_NO);
    }
    
    public Sound getMoneyReceivedSound() {
        return getSound(config.getString("special-sounds.money-received", "block.note_block.bell"), Sound.ENTITY_PLAYER_LEVELUP);
    }
    
    public Sound getMoneySentSound() {
        return getSound(config.getString("special-sounds.money-sent", "entity.item.pickup"), Sound.ENTITY_ITEM_PICKUP);
    }
    
    public Sound getRankingRewardSound() {
        return getSound(config.getString("special-sounds.ranking-reward", "ui.toast.challenge_complete"), Sound.ENTITY_PLAYER_LEVELUP);
    }
    
    // ===== Pay Amount Menu =====
    
    public Sound getPayAmountSound() {
        return getSound(config.getString("pay-amount-menu.amount-sound", "block.note_block.harp"), Sound.UI_BUTTON_CLICK);
    }
    
    public Sound getPayConfirmSound() {
        return getSound(config.getString("pay-amount-menu.confirm-sound", "entity.player.levelup"), Sound.ENTITY_PLAYER_LEVELUP);
    }
    
    // ===== Admin Amount Menu =====
    
    public Sound getAdminAmountSound() {
        return getSound(config.getString("admin-amount-menu.amount-sound", "block.note_block.harp"), Sound.UI_BUTTON_CLICK);
    }
    
    public Sound getAdminConfirmSound() {
        return getSound(config.getString("admin-amount-menu.confirm-sound", "entity.player.levelup"), Sound.ENTITY_PLAYER_LEVELUP);
    }
    
    // ===== Other Menus =====
    
    public String getPayMenuTitle() {
        return colorize(config.getString("pay-menu.title", "&a&lPay a Player"));
    }
    
    public int getPayMenuSize() {
        return config.getInt("pay-menu.size", 54);
    }
    
    public String getPayAmountMenuTitle() {
        return colorize(config.getString("pay-amount-menu.title", "&a&lPay {player}"));
    }
    
    public String getAdminMenuTitle() {
        return colorize(config.getString("admin-menu.title", "&c&lAdministration"));
    }
    
    public int getAdminMenuSize() {
        return config.getInt("admin-menu.size", 45);
    }
    
    public String getMarketMenuTitle() {
        return colorize(config.getString("market-menu.title", "&a&lMarket - {category}"));
    }
    
    public List<String> getMarketItemLore() {
        return colorizeList(config.getStringList("market-menu.item.lore"));
    }
    
    // ===== Utils =====
    
    private Material getMaterial(String path, Material defaultMat) {
        // Defaulting to defaultMat.name() means a missing key round-trips to the default through
        // valueOf, so only a bad configured name reaches the catch.
        String mat = config.getString(path, defaultMat.name());
        try {
            return Material.valueOf(mat.toUpperCase());
        } catch (Exception e) {
            return defaultMat;
        }
    }
    
    private String colorize(String text) {
        if (text == null) return "";
        // Every & becomes §, including ones meant literally, so "R&D" turns into "R§D".
        return text.replace("&", "§");
    }
    
    private List<String> colorizeList(List<String> list) {
        // A fresh list is built, so callers can change it without touching the configuration's own
        // list; a null input gives an empty list.
        List<String> result = new ArrayList<>();
        if (list == null) return result;
        for (String line : list) {
            result.add(colorize(line));
        }
        return result;
    }
    
    public FileConfiguration getConfig() {
        // Exposes the live configuration for keys with no dedicated getter; after reload() callers
        // must fetch it again to see new values.
        return config;
    }
}
