// Stand-in host (stubs/): own code that runs the plug-in the way a Paper server does, for tests and the console.
package standin;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads the plug-ins, keeps their commands, permissions and event handlers. */
public class StandInPluginManager implements PluginManager {

    private final StandInServer server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Map<String, Object>> permissions = new HashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    StandInPluginManager(final StandInServer server) {
        this.server = server;
    }

    /** Creates the peer plug-ins, then every plug-in whose plugin.yml is on the class path. */
    void load(final Iterable<String> peers) throws Exception {
        for (String peer : peers) {
            add(new JavaPlugin() { }, new PluginDescriptionFile(peer, "1.0", "standin.Peer"), null);
        }
        ClassLoader loader = StandInServer.class.getClassLoader();
        for (URL url : java.util.Collections.list(loader.getResources("plugin.yml"))) {
            PluginDescriptionFile description;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                description = new PluginDescriptionFile(reader);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
            String base = url.toString();
            add(plugin, description, base.substring(0, base.length() - "plugin.yml".length()));
        }
    }

    private void add(final JavaPlugin plugin, final PluginDescriptionFile description, final String resourceBase) {
        File dataFolder = new File(server.getWorldContainer(), "plugins/" + description.getName());
        plugin.init(server, description, dataFolder, resourceBase, logger(description.getName()));
        plugins.put(description.getName(), plugin);
        description.getCommands().forEach((name, settings) -> {
            Object aliases = settings.get("aliases");
            List<String> aliasList = new ArrayList<>();
            if (aliases instanceof List<?> list) {
                list.forEach(a -> aliasList.add(String.valueOf(a)));
            } else if (aliases != null) {
                aliasList.add(String.valueOf(aliases));
            }
            PluginCommand command = new PluginCommand(String.valueOf(settings.getOrDefault("usage", "")), plugin);
            aliasList.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
            // Only the bare name and the aliases become keys here, while Bukkit also registers
            // each command under the plug-in's name as a prefix.
            commands.put(name.toLowerCase(), command);
        });
        permissions.putAll(description.getPermissions());
    }

    /** A logger that prints "[Name] message" to standard output. */
    private static Logger logger(final String name) {
        Logger logger = Logger.getLogger("standin." + name);
        logger.setUseParentHandlers(false);
        for (java.util.logging.Handler old : logger.getHandlers()) {
            logger.removeHandler(old);
        }
        logger.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(final LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                System.out.println("[" + name + "] " + level + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** Enables the plug-ins in load order; one that fails to enable is disabled again. */
    void enableAll() {
        for (JavaPlugin plugin : plugins.values()) {
            System.out.println("[Server] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable t) {
                System.out.println("[Server] Error while enabling " + plugin.getName() + ": " + t);
                t.printStackTrace(System.out);
                disable(plugin);
            }
        }
    }

    /** Disables the plug-ins in reverse load order. */
    void disableAll() {
        List<JavaPlugin> list = new ArrayList<>(plugins.values());
        java.util.Collections.reverse(list);
        list.forEach(this::disable);
    }

    private void disable(final JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        System.out.println("[Server] Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable t) {
            System.out.println("[Server] Error while disabling " + plugin.getName() + ": " + t);
            t.printStackTrace(System.out);
        }
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    @Override
    public Plugin getPlugin(final String name) {
        return plugins.get(name);
    }

    PluginCommand getCommand(final String name) {
        return commands.get(name.toLowerCase());
    }

    /** Every public or declared method of the listener with @EventHandler and one event parameter. */
    @Override
    public void registerEvents(final Listener listener, final Plugin plugin) {
        // The priority and ignoreCancelled settings of @EventHandler are not read in this stub, so
        // every matching handler is kept and later runs in registration order.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** Calls each handler that takes this kind of event, in registration order. */
    public void callEvent(final Event event) {
        // Handlers run in registration order only, while Bukkit runs them by priority from lowest
        // to monitor and skips cancelled events for handlers that ignore them.
        for (Handler handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    System.out.println("[Server] Could not pass " + event.getClass().getSimpleName() + " to "
                            + handler.plugin.getName() + ": " + cause);
                    cause.printStackTrace(System.out);
                }
            }
        }
    }

    /** Granted by the plugin.yml defaults and their children; any other permission follows op. */
    boolean hasPermission(final Player player, final String permission) {
        Map<String, Boolean> granted = new HashMap<>();
        permissions.forEach((name, settings) -> {
            // Only true, op, notop and !op take effect here, so any other value grants nothing.
            // Bukkit also accepts other spellings, such as operator or admin, which this stub
            // handles like false.
            String def = String.valueOf(settings.getOrDefault("default", "op")).toLowerCase().replace(" ", "").replace("_", "");
            boolean applies = switch (def) {
                case "true" -> true;
                case "op" -> player.isOp();
                case "notop", "!op" -> !player.isOp();
                default -> false;
            };
            if (applies) {
                grant(name, true, granted);
            }
        });
        if (granted.containsKey(permission)) {
            return granted.get(permission);
        }
        return !permissions.containsKey(permission) && player.isOp();
    }

    private void grant(final String name, final boolean value, final Map<String, Boolean> granted) {
        if (granted.containsKey(name)) {
            return;
        }
        granted.put(name, value);
        Map<String, Object> settings = permissions.get(name);
        Object children = settings == null ? null : settings.get("children");
        if (children instanceof Map<?, ?> map) {
            map.forEach((child, childValue) -> grant(String.valueOf(child), value && Boolean.parseBoolean(String.valueOf(childValue)), granted));
        } else if (children instanceof List<?> list) {
            list.forEach(child -> grant(String.valueOf(child), value, granted));
        }
    }
}
