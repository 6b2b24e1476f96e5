// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration read from and written to YAML (block style). */
public class YamlConfiguration extends FileConfiguration {

    /** Reads the file; a missing or broken file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(final File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (NoSuchFileException e) {
            return new YamlConfiguration();
        } catch (IOException e) {
            Logger.getLogger("Minecraft").warning("Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    /** Reads the YAML text; broken text gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(final Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (new Yaml(new SafeConstructor(new LoaderOptions())).load(reader) instanceof Map<?, ?> map) {
                config.load(map);
            }
        } catch (YAMLException e) {
            Logger.getLogger("Minecraft").warning("Cannot load configuration: " + e.getMessage());
        }
        return config;
    }

    @Override
    protected String saveToString() {
        if (options().copyDefaults()) {
            copyMissingDefaults();
        }
        StringBuilder text = new StringBuilder();
        if (options().header() != null) {
            for (String line : options().header().split("\n", -1)) {
                text.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
            text.append('\n');
        }
        Map<String, Object> map = toMap();
        if (!map.isEmpty()) {
            DumperOptions dumper = new DumperOptions();
            dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            text.append(new Yaml(dumper).dump(map));
        }
        return text.toString();
    }
}
