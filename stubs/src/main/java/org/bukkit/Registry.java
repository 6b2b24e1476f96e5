// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit;

/** Looks game objects up by key. */
public interface Registry<T> {

    Registry<Sound> SOUNDS = key -> {
        if (!key.getNamespace().equals("minecraft")) {
            return null;
        }
        for (Sound sound : Sound.values()) {
            if (sound.getKey().equals(key.getKey())) {
                return sound;
            }
        }
        return null;
    };

    /** The object of that key, or null. */
    T get(NamespacedKey key);
}
