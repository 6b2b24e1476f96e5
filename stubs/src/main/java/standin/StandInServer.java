// Stand-in host (stubs/): own code that runs the plug-in the way a Paper server does, for tests and the console.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicesManager;

/** The stand-in server: one world, the players and the plug-ins; tests and the console drive it. */
public final class StandInServer implements Server {

    /**
     * Known players are kept here as plain "uuid name" lines; a Paper server keeps its name cache
     * in usercache.json instead, so the two files cannot stand in for each other.
     */
    private static final String KNOWN_PLAYERS = "usercache.txt";

    private final File worldContainer;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final StandInSender console = new StandInSender("CONSOLE");
    private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, String> known = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final World world = new World() {
        @Override
        public String getName() {
            return "world";
        }

        @Override
        public Location getSpawnLocation() {
            // The spawn is a fixed point at height 64, whereas on a server it is the spawn saved
            // with the world.
            return new Location(this, 0.5, 64, 0.5);
        }
    };

    private StandInServer(final File worldContainer) {
        this.worldContainer = worldContainer;
    }

    /** Starts a server in the folder: loads the peer plug-ins and every plugin.yml on the class path, enables them. */
    public static StandInServer start(final File worldContainer, final Collection<String> peerPlugins) {
        StandInServer server = new StandInServer(worldContainer);
        worldContainer.mkdirs();
        Bukkit.setServer(server);
        try {
            File file = new File(worldContainer, KNOWN_PLAYERS);
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String[] parts = line.split(" ", 2);
                    if (parts.length == 2) {
                        server.known.put(UUID.fromString(parts[0]), parts[1]);
                    }
                }
            }
            server.pluginManager.load(peerPlugins);
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the plug-ins", e);
        }
        server.pluginManager.enableAll();
        return server;
    }

    /** Disables the plug-ins (onDisable) and ends the scheduler. */
    public void stop() {
        for (StandInPlayer player : new ArrayList<>(online.values())) {
            quit(player.getName());
        }
        pluginManager.disableAll();
        scheduler.shutdown();
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
    }

    /** Runs n ticks on the calling thread, waiting for the async runs started in each tick. */
    public void ticks(final int n) {
        for (int i = 0; i < n; i++) {
            for (Future<?> future : scheduler.tick()) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (ExecutionException e) {
                    // The task printed its own failure.
                }
            }
        }
    }

    /** One tick, without waiting for the async runs (the console's clock). */
    void tick() {
        scheduler.tick();
    }

    public static UUID offlineUuid(final String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The player joins at the world spawn; hasPlayedBefore is false on the first visit. */
    public synchronized StandInPlayer join(final String name) {
        UUID uuid = offlineUuid(name);
        StandInPlayer player = new StandInPlayer(this, name, uuid, known.containsKey(uuid));
        online.put(uuid, player);
        if (!name.equals(known.put(uuid, name))) {
            saveKnownPlayers();
        }
        return player;
    }

    private void saveKnownPlayers() {
        List<String> lines = new ArrayList<>();
        known.forEach((uuid, name) -> lines.add(uuid + " " + name));
        try {
            Files.write(new File(worldContainer, KNOWN_PLAYERS).toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("[Server] Could not save " + KNOWN_PLAYERS + ": " + e);
        }
    }

    /** Closes the player's inventory and takes the player offline. */
    public void quit(final String name) {
        StandInPlayer player = (StandInPlayer) getPlayer(name);
        if (player != null) {
            player.closeInventory();
            synchronized (this) {
                online.remove(player.getUniqueId());
            }
        }
    }

    public synchronized void op(final String name) {
        ops.add(name.toLowerCase());
    }

    synchronized boolean isOp(final String name) {
        return ops.contains(name.toLowerCase());
    }

    /** Runs "/name args" for the sender; shows the usage when the executor returns false. */
    public boolean command(final CommandSender sender, final String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = pluginManager.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        boolean result = command.getExecutor() != null && command.getExecutor().onCommand(sender, command, words[0], args);
        if (!result && !command.getUsage().isEmpty()) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return result;
    }

    /** The completions of the last word of "/name args" (online player names when it has no TabCompleter). */
    public List<String> tabComplete(final CommandSender sender, final String line) {
        String[] words = line.replaceFirst("^\\s*/", "").split(" ", -1);
        PluginCommand command = pluginManager.getCommand(words[0]);
        if (command == null || words.length < 2) {
            return new ArrayList<>();
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        List<String> result = command.getTabCompleter() == null ? null
                : command.getTabCompleter().onTabComplete(sender, command, words[0], args);
        if (result == null) {
            result = new ArrayList<>();
            String last = args[args.length - 1].toLowerCase();
            for (Player player : getOnlinePlayers()) {
                if (player.getName().toLowerCase().startsWith(last)) {
                    result.add(player.getName());
                }
            }
        }
        return result;
    }

    /** A click on a raw slot of the player's open inventory: fires InventoryClickEvent with the item there. */
    public void click(final Player player, final int rawSlot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            return;
        }
        Inventory top = view.getTopInventory();
        // Only slots of the top inventory carry an item, so a click on the player's own inventory
        // (raw slot at or past the top size) fires with a null item, whereas on a server the event
        // reports the item in whichever slot was clicked.
        ItemStack item = rawSlot >= 0 && rawSlot < top.getSize() ? top.getItem(rawSlot) : null;
        pluginManager.callEvent(new InventoryClickEvent(view, player, rawSlot, item));
    }

    public void close(final Player player) {
        player.closeInventory();
    }

    /** Opens an empty 54-slot inventory with that title (§ codes allowed), as an auction plug-in would. */
    public Inventory openScreen(final Player player, final String title) {
        Inventory inventory = createInventory(null, 54, LegacyComponentSerializer.legacySection().deserialize(title));
        player.openInventory(inventory);
        return inventory;
    }

    public StandInSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(final String name) {
        return pluginManager.getCommand(name);
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "1.0 (MC: 1.21)";
    }

    /**
     * Offline mode is fixed here, in line with the name-derived UUIDs from offlineUuid, while a
     * real server reads it from its configuration.
     */
    @Override
    public boolean getOnlineMode() {
        return false;
    }

    /**
     * This returns a snapshot copy, so later joins and quits do not show in it, whereas
     * CraftBukkit hands out a live read-only view.
     */
    @Override
    public synchronized Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    /**
     * Only a full name matches here (ignoring case); CraftBukkit's getPlayer also falls back to
     * the online player whose name starts with the given text.
     */
    @Override
    public synchronized Player getPlayer(final String name) {
        for (StandInPlayer player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public synchronized Player getPlayer(final UUID id) {
        return online.get(id);
    }

    /** An online player, a known one, or a player never seen (who has not played before). */
    @Override
    public synchronized OfflinePlayer getOfflinePlayer(final String name) {
        Player player = getPlayer(name);
        if (player != null) {
            return player;
        }
        for (Map.Entry<UUID, String> entry : known.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) {
                return new Offline(entry.getKey(), entry.getValue(), true);
            }
        }
        return new Offline(offlineUuid(name), name, false);
    }

    @Override
    public synchronized OfflinePlayer getOfflinePlayer(final UUID id) {
        Player player = getPlayer(id);
        if (player != null) {
            return player;
        }
        return new Offline(id, known.get(id), known.containsKey(id));
    }

    /** Every player who has joined, now or in an earlier run. */
    @Override
    public synchronized OfflinePlayer[] getOfflinePlayers() {
        List<OfflinePlayer> players = new ArrayList<>();
        known.forEach((uuid, name) -> players.add(getOfflinePlayer(uuid)));
        return players.toArray(new OfflinePlayer[0]);
    }

    /** A player who is not online (at the time of the lookup). */
    private final class Offline implements OfflinePlayer {
        private final UUID uuid;
        private final String name;
        private final boolean playedBefore;

        private Offline(final UUID uuid, final String name, final boolean playedBefore) {
            this.uuid = uuid;
            this.name = name;
            this.playedBefore = playedBefore;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public boolean isOnline() {
            return getPlayer() != null;
        }

        @Override
        public boolean hasPlayedBefore() {
            return playedBefore;
        }

        @Override
        public Player getPlayer() {
            return StandInServer.this.getPlayer(uuid);
        }
    }

    @Override
    public World getWorld(final String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public File getWorldContainer() {
        return worldContainer;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    /**
     * The holder is not passed on, so the inventory cannot report it, unlike Bukkit, where
     * getHolder gives back the holder passed here.
     */
    @Override
    public Inventory createInventory(final InventoryHolder holder, final int size, final Component title) {
        return new StandInInventory(size, title);
    }
}
