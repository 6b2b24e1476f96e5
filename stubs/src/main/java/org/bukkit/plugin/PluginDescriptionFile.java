// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plugin.yml: name, main class, version, authors, commands and permissions. */
public class PluginDescriptionFile implements PluginMeta {

    private final Map<String, Object> yaml;

    /** Reads a plugin.yml. */
    public PluginDescriptionFile(final Reader reader) {
        Map<String, Object> map = new Yaml().load(reader);
        this.yaml = map != null ? map : new LinkedHashMap<>();
    }

    /** A plug-in without a plugin.yml of its own (the host's peer plug-ins). */
    public PluginDescriptionFile(final String name, final String version, final String main) {
        this.yaml = new LinkedHashMap<>(Map.of("name", name, "version", version, "main", main));
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    @Override
    public String getVersion() {
        return String.valueOf(yaml.getOrDefault("version", ""));
    }

    @Override
    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yaml.get("author") != null) {
            authors.add(String.valueOf(yaml.get("author")));
        }
        if (yaml.get("authors") instanceof List<?> list) {
            list.forEach(a -> authors.add(String.valueOf(a)));
        }
        return authors;
    }

    /** Command name to its settings (aliases, usage, ...). */
    public Map<String, Map<String, Object>> getCommands() {
        return section("commands");
    }

    /** Permission name to its settings (default, children). */
    public Map<String, Map<String, Object>> getPermissions() {
        return section("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(final String key) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (yaml.get(key) instanceof Map<?, ?> map) {
            map.forEach((name, value) -> result.put(String.valueOf(name),
                    value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>()));
        }
        return result;
    }
}
