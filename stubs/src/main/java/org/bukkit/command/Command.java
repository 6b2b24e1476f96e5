// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.command;

/** A command declared in a plugin.yml. */
public class Command {

    private final String usage;

    protected Command(final String usage) {
        this.usage = usage;
    }

    /** What is shown when the executor returns false ("&lt;command&gt;" stands for the label). */
    public String getUsage() {
        return usage;
    }
}
