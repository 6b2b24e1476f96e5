// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values by dotted path; getX(path) falls back to the root's defaults, getX(path, def) to def. */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Configuration root;
    private final String fullPath;

    ConfigurationSection(final Configuration root, final String fullPath) {
        this.root = root != null ? root : (Configuration) this;
        this.fullPath = fullPath;
    }

    public Set<String> getKeys(final boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                for (String key : section.getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    /** True when the path has a value here or in the defaults. */
    public boolean contains(final String path) {
        return get(path) != null;
    }

    /** True when the path has a value here, the defaults aside. */
    public boolean isSet(final String path) {
        return get(path, null) != null;
    }

    /** Sets the value at the path, creating the sections on the way; null removes it. */
    public void set(final String path, final Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof ConfigurationSection)) {
            if (value == null) {
                return;
            }
            values.put(key, new ConfigurationSection(root, childPath(key)));
        }
        ((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
    }

    public String getString(final String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    public String getString(final String path, final String def) {
        Object value = get(path, null);
        return value != null ? value.toString() : def;
    }

    public int getInt(final String path, final int def) {
        return get(path, null) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(final String path) {
        return getLong(path, getDefault(path) instanceof Number number ? number.longValue() : 0L);
    }

    public long getLong(final String path, final long def) {
        return get(path, null) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(final String path) {
        return getDouble(path, getDefault(path) instanceof Number number ? number.doubleValue() : 0.0);
    }

    public double getDouble(final String path, final double def) {
        return get(path, null) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(final String path, final boolean def) {
        return get(path, null) instanceof Boolean bool ? bool : def;
    }

    public List<?> getList(final String path, final List<?> def) {
        return get(path, null) instanceof List<?> list ? list : def;
    }

    /** The list's strings, numbers and booleans as text; an empty list when there is none. */
    public List<String> getStringList(final String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    /** The list's numbers, and texts that read as integers; an empty list when there is none. */
    public List<Integer> getIntegerList(final String path) {
        List<Integer> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof Number number) {
                    result.add(number.intValue());
                } else if (item instanceof String text) {
                    try {
                        result.add(Integer.valueOf(text.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return result;
    }

    /** The section at the path, or null when the path holds none. */
    public ConfigurationSection getConfigurationSection(final String path) {
        return get(path, null) instanceof ConfigurationSection section ? section : null;
    }

    /** Puts the loaded map's entries in, nested maps becoming sections. */
    protected void load(final Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> child) {
                ConfigurationSection section = new ConfigurationSection(root, childPath(key));
                section.load(child);
                values.put(key, section);
            } else if (entry.getValue() != null) {
                values.put(key, entry.getValue());
            }
        }
    }

    /** The values as nested maps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof ConfigurationSection section ? section.toMap() : value);
        }
        return map;
    }

    Object get(final String path) {
        Object value = get(path, null);
        return value != null ? value : getDefault(path);
    }

    Object get(final String path, final Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = values.get(path);
            return value != null ? value : def;
        }
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.get(path.substring(dot + 1), def) : def;
    }

    private Object getDefault(final String path) {
        Configuration defaults = root.defaults;
        return defaults != null ? defaults.get(childPath(path)) : null;
    }

    private String childPath(final String key) {
        return fullPath.isEmpty() ? key : fullPath + "." + key;
    }
}
