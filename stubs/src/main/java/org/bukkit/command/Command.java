// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit.command;

/**
 * A command declared in a plugin.yml.
 */
public class Command {

    private final String name;
    private final String usage;

    protected Command(final String name, final String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    /**
     * What is shown when the executor returns false ("&lt;command&gt;" stands for the label).
     */
    public String getUsage() {
        return usage;
    }
}
