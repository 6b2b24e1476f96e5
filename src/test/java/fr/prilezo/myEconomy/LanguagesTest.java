/*
 * Checks the bundled message files against each other and against the source. Every translation
 * must have the English top-level keys, and each of its messages the same set of {name}
 * placeholders. Every literal key passed to getMessage in src/main/java must exist in English.
 */
package fr.prilezo.myEconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class LanguagesTest {

    /**
     * Only lower-case names in braces count, such as {amount}; anything else is ignored.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{[a-z]+}");

    private static YamlConfiguration load(final String code) {
        return YamlConfiguration.loadConfiguration(new InputStreamReader(
                LanguagesTest.class.getResourceAsStream("/languages/messages_" + code + ".yml"), StandardCharsets.UTF_8));
    }

    private static Set<String> placeholders(final String message) {
        // A sorted set makes order and repeats irrelevant, so a translation may move or repeat a
        // placeholder.
        Set<String> found = new TreeSet<>();
        Matcher matcher = PLACEHOLDER.matcher(message);
        while (matcher.find()) {
            found.add(matcher.group());
        }
        return found;
    }

    @Test
    void everyLanguageHasTheEnglishKeysAndPlaceholders() {
        YamlConfiguration en = load("en");
        for (String code : new String[] {"zh", "hi", "es", "fr", "ar", "pt", "ru", "ja", "de"}) {
            YamlConfiguration other = load(code);
            assertEquals(en.getKeys(false), other.getKeys(false), code);
            for (String key : en.getKeys(false)) {
                assertEquals(placeholders(en.getString(key)), placeholders(other.getString(key)), code + " " + key);
            }
        }
    }

    @Test
    void everyKeyTheCodeAsksForIsInEnglish() throws Exception {
        Set<String> keys = load("en").getKeys(false);
        // Matches only a lower-case, hyphenated string literal followed by a comma or closing
        // bracket; keys built at run time are not checked.
        Pattern call = Pattern.compile("getMessage\\(\"([a-z-]+)\"[,)]");
        // The path is relative to the working directory, so the test must run from the project
        // root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Matcher matcher = call.matcher(Files.readString(file));
                while (matcher.find()) {
                    assertTrue(keys.contains(matcher.group(1)), file + ": " + matcher.group(1));
                }
            }
        }
    }
}
