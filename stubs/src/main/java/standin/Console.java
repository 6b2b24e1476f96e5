// Stand-in host (stubs/): own code that runs the plug-in the way a Paper server does, for tests and the console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Runs the server in real time on the commands read from standard input until "stop" (see run). */
public final class Console {

    private static final String END = "\u0000end";

    private Console() {
    }

    public static void main(final String[] args) throws Exception {
        String peers = System.getProperty("standin.plugins", "");
        List<String> peerList = peers.isBlank() ? List.of() : Arrays.asList(peers.trim().split("\\s*,\\s*"));
        StandInServer server = StandInServer.start(new File(System.getProperty("standin.dir", ".")), peerList);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.out.println("[Server] Input ended: " + e);
            }
            lines.add(END);
        }, "StandIn-input");
        reader.setDaemon(true);
        reader.start();

        long tick = 0;
        long resumeAt = 0;
        long next = System.nanoTime();
        boolean running = true;
        while (running) {
            server.tick();
            tick++;
            while (running && tick >= resumeAt && !lines.isEmpty()) {
                // Trailing spaces stay: "tab NAME /pay " completes an empty first argument.
                String line = lines.poll().stripLeading();
                if (line.equals(END) || line.strip().equals("stop")) {
                    running = false;
                } else if (line.startsWith("wait ")) {
                    resumeAt = tick + Math.round(Double.parseDouble(line.substring(5).strip()) * 20);
                } else {
                    try {
                        run(server, line);
                    } catch (Exception e) {
                        System.out.println("[Server] " + line + ": " + e);
                        e.printStackTrace(System.out);
                    }
                }
            }
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                TimeUnit.NANOSECONDS.sleep(sleep);
            } else {
                next = System.nanoTime();
            }
        }
        server.stop();
        System.out.flush();
        System.exit(0);
    }

    private static void run(final StandInServer server, final String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            server.command(server.getConsoleSender(), line);
            return;
        }
        String[] words = line.split(" +", 3);
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "join" -> {
                server.join(words[1]);
                System.out.println("[Server] " + words[1] + " joined the game");
            }
            case "quit" -> {
                server.quit(words[1]);
                System.out.println("[Server] " + words[1] + " left the game");
            }
            case "op" -> {
                server.op(words[1]);
                System.out.println("[Server] Made " + words[1] + " a server operator");
            }
            case "tab" -> System.out.println("[" + words[1] + "] tab: "
                    + String.join(", ", server.tabComplete(player(server, words[1]), rest)));
            case "click" -> server.click(player(server, words[1]), Integer.parseInt(rest.trim()));
            case "close" -> server.close(player(server, words[1]));
            case "open" -> server.openScreen(player(server, words[1]), rest);
            case "item" -> {
                String[] parts = rest.trim().split(" +");
                InventoryView view = player(server, words[1]).getOpenInventory();
                Material material = Material.matchMaterial(parts[1]);
                if (view == null || material == null) {
                    System.out.println("[Server] No open inventory or unknown material: " + line);
                    return;
                }
                int amount = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
                view.getTopInventory().setItem(Integer.parseInt(parts[0]), new ItemStack(material, amount));
            }
            case "papi" -> System.out.println("[" + words[1] + "] papi: "
                    + PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(words[1]), rest));
            default -> {
                if (words.length > 1 && words[1].startsWith("/")) {
                    server.command(player(server, words[0]), line.substring(line.indexOf('/')));
                } else {
                    System.out.println("[Server] Unknown input: " + line);
                }
            }
        }
    }

    private static Player player(final StandInServer server, final String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}
