// Stand-in for the PlaceholderAPI API (stubs/): only what the plug-in and the stand-in host call.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/** Answers the placeholders %identifier_params% once registered. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across reloads. */
    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /** The value of the placeholder's params for the player, or null to leave it as it is. */
    public String onRequest(final OfflinePlayer player, final String params) {
        return null;
    }

    public boolean register() {
        if (!canRegister()) {
            return false;
        }
        PlaceholderAPI.registerExpansion(this);
        return true;
    }
}
