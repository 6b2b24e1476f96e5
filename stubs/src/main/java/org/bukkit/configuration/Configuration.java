// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.configuration;

/** A root section with defaults: a path this configuration lacks is read from them. */
public class Configuration extends ConfigurationSection {
    Configuration defaults;

    protected Configuration() {
        super(null, "");
    }

    public void setDefaults(final Configuration defaults) {
        this.defaults = defaults;
    }

    public void addDefault(final String path, final Object value) {
        if (defaults == null) {
            defaults = new Configuration();
        }
        defaults.set(path, value);
    }

    /** Copies into this configuration every default value it does not set itself. */
    protected void copyMissingDefaults() {
        if (defaults == null) {
            return;
        }
        for (String path : defaults.getKeys(true)) {
            Object value = defaults.get(path, null);
            if (!(value instanceof ConfigurationSection) && get(path, null) == null) {
                set(path, value);
            }
        }
    }
}
