/*
 * Loads message files for ten fixed language codes and hands out coloured, placeholder-filled
 * messages from them. On construction and on reload, loadLanguages copies each bundled
 * messages_<code>.yml into the data folder's languages directory if it is absent, reads it, and
 * backs it with the bundled copy as defaults, so keys missing on disk still resolve. The active
 * language comes from the config manager and falls back to en when it names none of the loaded
 * codes. Every getMessage overload ends in the language-specific one, which does the lookup and
 * the colour conversion.
 */
package fr.prilezo.myEconomy;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {
    
    private final MyEconomy plugin;
    /**
     * Keyed by language code; loadLanguages puts an entry for each of the ten codes even when the
     * copy failed, in which case only bundled defaults, or nothing, back it.
     */
    private final Map<String, FileConfiguration> languages;
    private String currentLanguage;
    
    public LanguageManager(MyEconomy plugin) {
        this.plugin = plugin;
        this.languages = new HashMap<>();
        loadLanguages();
    }
    
    private void loadLanguages() {
        // Read before the map is filled, so the check at the end can swap an unknown code for en;
        // it also means reload replaces any code set through setLanguage with the configured one.
        this.currentLanguage = plugin.getConfigManager().getLanguage();
        
        File languagesFolder = new File(plugin.getDataFolder(), "languages");
        if (!languagesFolder.exists()) {
            languagesFolder.mkdirs();
        }
        
        // Languages to load
        String[] availableLanguages = {"en", "zh", "hi", "es", "fr", "ar", "pt", "ru", "ja", "de"};
        
        for (String lang : availableLanguages) {
            File langFile = new File(languagesFolder, "messages_" + lang + ".yml");
            
            // Copy default file if it doesn't exist
            if (!langFile.exists()) {
                try {
                    // Only reached when the file is absent, and false tells Bukkit not to
                    // overwrite, so edits made on disk are kept.
                    plugin.saveResource("languages/messages_" + lang + ".yml", false);
                } catch (Exception e) {
                    plugin.getLogger().warning("Unable to copy language file " + lang + ": " + e.getMessage());
                }
            }
            
            FileConfiguration config = YamlConfiguration.loadConfiguration(langFile);
            
            // Load default values from JAR
            InputStream defaultStream = plugin.getResource("languages/messages_" + lang + ".yml");
            if (defaultStream != null) {
                try (InputStreamReader reader = new InputStreamReader(defaultStream, StandardCharsets.UTF_8)) {
                    FileConfiguration defaultConfig = YamlConfiguration.loadConfiguration(reader);
                    // Defaults answer getString only for keys absent from the file on disk, so
                    // values edited there win.
                    config.setDefaults(defaultConfig);
                } catch (Exception e) {
                    plugin.getLogger().warning("Unable to load default values for " + lang + ": " + e.getMessage());
                }
            }
            
            languages.put(lang, config);
        }
        
        // Verify that the current language exists
        if (!languages.containsKey(currentLanguage)) {
            plugin.getLogger().warning("Language '" + currentLanguage + "' not found, using 'en' by default.");
            currentLanguage = "en";
        }
    }
    
    /**
     * Gets a message in the current language
     */
    public String getMessage(String key) {
        return getMessage(key, currentLanguage);
    }
    
    /**
     * Gets a message in a specific language
     */
    public String getMessage(String key, String language) {
        FileConfiguration config = languages.get(language);
        if (config == null) {
            // An unknown code, for example xx, reads from the English entry instead.
            config = languages.get("en"); // Fallback to English
        }
        
        String message = config.getString(key);
        if (message == null) {
            plugin.getLogger().warning("Missing message for key: " + key);
            return "§c[Missing message: " + key + "]";
        }
        
        // Turns ampersand colour codes such as &a into the section-sign form the Minecraft client
        // renders; every ampersand is converted, including ones meant as plain text.
        return message.replace('&', '§');
    }
    
    /**
     * Gets a message with placeholders
     */
    public String getMessage(String key, Map<String, String> placeholders) {
        // Always looks up in the current language before filling placeholders.
        String message = getMessage(key);
        
        if (placeholders.isEmpty()) {
            return message;
        }
        
        // Replace every occurrence of each placeholder
        StringBuilder result = new StringBuilder(message);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            String placeholder = "{" + entry.getKey() + "}";
            String value = entry.getValue();
            
            int index = 0;
            while ((index = result.indexOf(placeholder, index)) != -1) {
                result.replace(index, index + placeholder.length(), value);
                // Moving past the inserted value keeps a value that itself contains the
                // placeholder from being replaced again; with amount mapped to 5.00, "Paid
                // {amount}" finds the placeholder at index 5, becomes "Paid 5.00", and the search
                // resumes at index 9.
                index += value.length();
            }
        }
        return result.toString();
    }
    
    /**
     * Reloads language files
     */
    public void reload() {
        languages.clear();
        loadLanguages();
    }
    
    /**
     * Gets the current language
     */
    public String getCurrentLanguage() {
        return currentLanguage;
    }
    
    /**
     * Changes the current language
     */
    public void setLanguage(String language) {
        if (languages.containsKey(language)) {
            this.currentLanguage = language;
        } else {
            plugin.getLogger().warning("Language '" + language + "' not available.");
        }
    }
}
