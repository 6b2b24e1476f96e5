// Stand-in for the core plug-in API (stubs/): only what the plug-in and the stand-in host call.
package fr.prilezo.mycore.api;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/** Keeps one provider per service type, with the plug-in that registered it. */
public final class MyCoreAPI {
    private record Registration(Object provider, Plugin plugin) {
    }

    private static final Map<Class<?>, Registration> PROVIDERS = new HashMap<>();

    private MyCoreAPI() {
    }

    /** Registers the provider of the type, replacing one registered before. */
    public static <T> void register(final Class<T> type, final T provider, final Plugin plugin) {
        PROVIDERS.put(type, new Registration(provider, plugin));
    }

    /** Removes every provider the plug-in registered. */
    public static void unregisterAll(final Plugin plugin) {
        PROVIDERS.values().removeIf(registration -> registration.plugin() == plugin);
    }

    /** The provider registered for the type, or null. */
    public static <T> T getProvider(final Class<T> type) {
        Registration registration = PROVIDERS.get(type);
        return registration != null ? type.cast(registration.provider()) : null;
    }
}
