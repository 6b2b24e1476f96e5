// Stand-in for the DecentHolograms API (stubs/): only what the plug-in and the stand-in host call.
package eu.decentsoftware.holograms.api.holograms;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/** A named hologram; prints "hologram <name> at <x,y,z>: line | line" whenever its lines are set. */
public class Hologram {
    private final String name;
    private final Location location;
    private List<String> lines;

    public Hologram(final String name, final Location location, final List<String> lines) {
        this.name = name;
        this.location = location;
        setLines(lines);
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(final List<String> lines) {
        this.lines = new ArrayList<>(lines);
        System.out.println("hologram " + name + " at " + location.getX() + "," + location.getY() + "," + location.getZ()
                + ": " + String.join(" | ", lines).replaceAll("§.", ""));
    }
}
