// Stand-in host (stubs/): own code that runs the plug-in the way a Paper server does, for tests and the console.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/** The console, and the base of a player: records and prints what it is shown, § codes removed. */
public class StandInSender implements CommandSender {

    private final String name;
    private final List<String> shown = new ArrayList<>();

    public StandInSender(final String name) {
        this.name = name;
    }

    /** What this sender was shown, oldest first. */
    public synchronized List<String> shown() {
        return new ArrayList<>(shown);
    }

    public synchronized void clearShown() {
        shown.clear();
    }

    /** Records "kind: text" for each line of the text. */
    void show(final String kind, final String text) {
        for (String line : text.split("\n", -1)) {
            String entry = kind + ": " + strip(line);
            synchronized (this) {
                shown.add(entry);
            }
            System.out.println("[" + name + "] " + entry);
        }
    }

    /** Records the line as it is. */
    synchronized void showLine(final String entry) {
        shown.add(entry);
        System.out.println("[" + name + "] " + entry);
    }

    static String strip(final String text) {
        return text.replaceAll("§.", "");
    }

    static String plain(final Component component) {
        return component == null ? "" : strip(LegacyComponentSerializer.legacySection().serialize(component));
    }

    @Override
    public void sendMessage(final String message) {
        show("chat", message);
    }

    @Override
    public void sendMessage(final Component message) {
        show("chat", plain(message));
    }

    @Override
    public String getName() {
        return name;
    }

    /** The console has every permission. */
    @Override
    public boolean hasPermission(final String permission) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
