// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit;

/** A namespaced key such as minecraft:ui.button.click. */
public final class NamespacedKey {

    private final String namespace;
    private final String key;

    private NamespacedKey(final String namespace, final String key) {
        // Keys hold only lower-case letters, digits and . _ - /
        if (!key.matches("[a-z0-9._/-]+")) {
            throw new IllegalArgumentException("Invalid key: " + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(final String key) {
        return new NamespacedKey("minecraft", key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }
}
