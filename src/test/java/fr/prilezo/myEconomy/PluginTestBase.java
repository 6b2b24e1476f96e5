/*
 * Gives each test a throwaway data folder and a StandInServer running the real plug-in. start
 * writes config.yml, from the copy already in the folder if there is one or else from the bundled
 * file, applies the settings over it, and boots the server with the named peers. restart stops the
 * server and repeats this, so settings and file edits pile up across restarts within one test. run
 * and plugin let tests act and inspect, and stopServer shuts the server down after each test.
 */
package fr.prilezo.myEconomy;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInSender;
import standin.StandInServer;

/**
 * Starts the real plug-in on the in-process stand-in server in a temporary folder, with the
 * bundled config.yml changed by the given settings.
 */
public abstract class PluginTestBase {

    /**
     * JUnit creates a new empty folder for each test and removes it afterwards.
     */
    @TempDir
    protected Path dir;
    /**
     * Set by start and replaced on every restart; a test may null it once it has stopped the
     * server itself.
     */
    protected StandInServer server;

    protected StandInServer start(final Map<String, ?> settings, final String... peers) throws Exception {
        File dataFolder = new File(dir.toFile(), "plugins/MyEconomy");
        dataFolder.mkdirs();
        File configFile = new File(dataFolder, "config.yml");
        // An existing config.yml is kept so earlier settings and file edits carry over.
        YamlConfiguration config = configFile.exists() ? YamlConfiguration.loadConfiguration(configFile)
                : YamlConfiguration.loadConfiguration(new InputStreamReader(
                        getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        settings.forEach(config::set);
        config.save(configFile);
        server = StandInServer.start(dir.toFile(), List.of(peers));
        // One tick lets the plug-in run work scheduled during enabling before the test continues.
        server.ticks(1);
        return server;
    }

    protected void restart(final Map<String, ?> settings, final String... peers) throws Exception {
        server.stop();
        start(settings, peers);
    }

    protected MyEconomy plugin() {
        return MyEconomy.getInstance();
    }

    /** Runs the command line and returns what the sender was shown by it. */
    protected List<String> run(final StandInSender sender, final String line) {
        // Clearing first means the result holds only this command's output, and the tick lets
        // scheduled replies arrive.
        sender.clearShown();
        server.command(sender, line);
        server.ticks(1);
        return sender.shown();
    }

    /** The MariaDB settings from the environment (.ci/run provides the server). */
    protected static Map<String, Object> mysql() {
        Map<String, String> env = System.getenv();
        // Each value falls back to a local default when its variable is unset, and the port must
        // parse as an integer.
        return Map.of(
                "database.type", "mysql",
                "database.mysql.host", env.getOrDefault("MYECO_DB_HOST", "127.0.0.1"),
                "database.mysql.port", Integer.parseInt(env.getOrDefault("MYECO_DB_PORT", "3306")),
                "database.mysql.database", env.getOrDefault("MYECO_DB_NAME", "myeconomy_test"),
                "database.mysql.username", env.getOrDefault("MYECO_DB_USER", "myeco"),
                "database.mysql.password", env.getOrDefault("MYECO_DB_PASSWORD", "myeco"));
    }

    @AfterEach
    void stopServer() {
        // server is null when a test has stopped and cleared it, as the MyCore test does.
        if (server != null) {
            server.stop();
        }
    }
}
