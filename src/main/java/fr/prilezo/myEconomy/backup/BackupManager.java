package fr.prilezo.myEconomy.backup;

import fr.prilezo.myEconomy.ConfigManager;
import fr.prilezo.myEconomy.MyEconomy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.scheduler.BukkitTask;

/**
 * Copies the data files into <data folder>/backups/, as one zip or one folder per backup named by
 * its time, every backup.interval-hours while backup.enabled, and keeps the newest
 * backup.max-backups of them.
 */
public class BackupManager {

    private final MyEconomy plugin;
    private BukkitTask backupTask;

    public BackupManager(final MyEconomy plugin) {
        this.plugin = plugin;
        if (plugin.getConfigManager().isBackupEnabled()) {
            // Hours to ticks at 20 per second: the default 6 hours gives 432,000 ticks. The first
            // backup comes after one interval.
            long intervalTicks = 20L * 60L * 60L * plugin.getConfigManager().getBackupInterval();
            backupTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin,
                this::createBackup, intervalTicks, intervalTicks);
        }
    }

    /**
     * Works without the timer or the database, since onDisable calls it after both are stopped.
     * Does nothing while backup.enabled is off. Synchronized so the timer and onDisable never
     * write at once.
     */
    public synchronized void createBackup() {
        ConfigManager config = plugin.getConfigManager();
        if (!config.isBackupEnabled()) return;

        File dataFolder = plugin.getDataFolder();
        List<File> files = new ArrayList<>();
        for (String name : new String[] {"balances.yml", "stats.yml", "audit.log"}) {
            files.add(new File(dataFolder, name));
        }
        if (config.getDatabaseType().equals("sqlite")) {
            files.add(new File(dataFolder, config.getSQLitePath()));
        }
        // Only the files that exist: balances.yml, for one, is not created with SQL storage.
        files.removeIf(file -> !file.isFile());

        File backupsFolder = new File(dataFolder, "backups");
        backupsFolder.mkdirs();
        // Names sort in time order, which trimOldBackups relies on.
        String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date());

        try {
            if (config.isBackupCompress()) {
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(backupsFolder, name + ".zip")))) {
                    for (File file : files) {
                        zip.putNextEntry(new ZipEntry(file.getName()));
                        Files.copy(file.toPath(), zip);
                        zip.closeEntry();
                    }
                }
            } else {
                File folder = new File(backupsFolder, name);
                folder.mkdirs();
                for (File file : files) {
                    Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
                }
            }
            plugin.getLogger().info("Backup created: backups/" + name);
        } catch (IOException e) {
            plugin.getLogger().severe("Unable to create backup: " + e.getMessage());
        }

        trimOldBackups(backupsFolder, config.getMaxBackupsToKeep());
    }

    private void trimOldBackups(final File backupsFolder, final int maxBackups) {
        File[] backups = backupsFolder.listFiles();
        if (backups == null) return;
        // Oldest first, by their timestamp names.
        Arrays.sort(backups);
        for (int i = 0; i < backups.length - maxBackups; i++) {
            // Folder backups hold files only, so emptying them one level deep is enough.
            File[] children = backups[i].listFiles();
            if (children != null) {
                for (File child : children) {
                    child.delete();
                }
            }
            backups[i].delete();
        }
    }

    public void shutdown() {
        if (backupTask != null) {
            backupTask.cancel();
        }
    }
}
