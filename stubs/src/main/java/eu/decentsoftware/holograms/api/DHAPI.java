// Stand-in for the DecentHolograms API (stubs/): only what the plug-in and the stand-in host call.
package eu.decentsoftware.holograms.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eu.decentsoftware.holograms.api.holograms.Hologram;

import org.bukkit.Location;

/** Keeps the holograms by name. */
public final class DHAPI {
    private static final Map<String, Hologram> HOLOGRAMS = new HashMap<>();

    private DHAPI() {
    }

    /** Creates and keeps a hologram under the name; saveToFile is not used here. */
    public static Hologram createHologram(final String name, final Location location, final boolean saveToFile, final List<String> lines) {
        Hologram hologram = new Hologram(name, location, lines);
        HOLOGRAMS.put(name, hologram);
        return hologram;
    }

    public static Hologram getHologram(final String name) {
        return HOLOGRAMS.get(name);
    }

    public static void setHologramLines(final Hologram hologram, final List<String> lines) {
        hologram.setLines(lines);
    }

    public static void removeHologram(final String name) {
        HOLOGRAMS.remove(name);
    }
}
