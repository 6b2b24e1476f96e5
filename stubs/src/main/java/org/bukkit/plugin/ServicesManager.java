// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** Services that plug-ins provide to each other; the first provider of a service is kept (one priority). */
public class ServicesManager {

    private final Map<Class<?>, Object> providers = new HashMap<>();

    public synchronized <T> void register(final Class<T> service, final T provider, final Plugin plugin, final ServicePriority priority) {
        providers.putIfAbsent(service, provider);
    }

    /** The provider of the service, or null. */
    public synchronized <T> T load(final Class<T> service) {
        return service.cast(providers.get(service));
    }
}
