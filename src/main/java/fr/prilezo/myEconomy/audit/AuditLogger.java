/*
 * Records economy events (transfers, admin actions, large transactions, suspicious activity) as
 * audit entries and persists them to a YAML file in the plugin's data folder. The constructor
 * loads earlier entries from disk and then starts an asynchronous timer that rewrites the file
 * periodically. logTransaction is the single entry point the other log methods delegate to, and it
 * trims the oldest entry once the cap is exceeded. Logging, querying and saving all lock on the
 * logger instance because the list is shared with the async timer.
 */
package fr.prilezo.myEconomy.audit;

import fr.prilezo.myEconomy.MyEconomy;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps up to MAX_LOG_SIZE audit entries in memory, oldest first, and writes them to audit.log as
 * YAML under "entries.<index>". The entries already in audit.log are read back at start.
 */
public class AuditLogger {
    private final MyEconomy plugin;
    /**
     * Shared between the main thread and the async save timer. Every access after construction
     * goes through a synchronized method.
     */
    private final List<AuditEntry> auditLog;
    private File auditFile;
    /**
     * Kept between saves so each save overwrites the same keys in place instead of building a new
     * document.
     */
    private FileConfiguration auditConfig;
    /**
     * Caps both how many entries are read back at start and how many are held in memory
     * afterwards.
     */
    private static final int MAX_LOG_SIZE = 10000;

    public AuditLogger(MyEconomy plugin) {
        this.plugin = plugin;
        this.auditLog = new ArrayList<>();
        // Must run before the timer starts, because saveAuditLog writes through auditFile and
        // auditConfig, which are null until this call.
        this.setupAuditFile();
        this.startAutoSave();
    }

    private void setupAuditFile() {
        auditFile = new File(plugin.getDataFolder(), "audit.log");
        if (!auditFile.exists()) {
            plugin.getDataFolder().mkdirs();
            try {
                auditFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Unable to create audit.log");
            }
        }
        auditConfig = YamlConfiguration.loadConfiguration(auditFile);
        // Reads consecutive indexes from 0 and stops at the first missing one or at the cap. For
        // example, if entries 0 to 41 exist, 42 entries are loaded. A missing targetId becomes a
        // null target.
        for (int i = 0; i < MAX_LOG_SIZE && auditConfig.contains("entries." + i); i++) {
            String path = "entries." + i;
            String targetId = auditConfig.getString(path + ".targetId");
            auditLog.add(new AuditEntry(auditConfig.getLong(path + ".timestamp"), auditConfig.getString(path + ".type"),
                UUID.fromString(auditConfig.getString(path + ".playerId")), targetId == null ? null : UUID.fromString(targetId),
                auditConfig.getDouble(path + ".amount"), auditConfig.getString(path + ".details")));
        }
    }

    public synchronized void logTransaction(String type, UUID playerId, UUID targetId, double amount, String details) {
        AuditEntry entry = new AuditEntry(System.currentTimeMillis(), type, playerId, targetId, amount, details);
        auditLog.add(entry);
        
        // Each call adds one entry, so at most one entry is over the cap and removing index 0
        // drops the oldest.
        if (auditLog.size() > MAX_LOG_SIZE) {
            auditLog.remove(0);
        }
        
        // Persist every 100 entries in addition to the periodic save
        if (auditLog.size() % 100 == 0) {
            // Once the log is full its size stays at 10000, which is a multiple of 100, so from
            // then on every call saves.
            saveAuditLog();
        }
    }

    public void logAdminAction(String action, UUID adminId, UUID targetId, double amount, String details) {
        // The action is prefixed, so an action "SET" is stored with type "ADMIN_SET".
        logTransaction("ADMIN_" + action, adminId, targetId, amount, details);
    }

    public void logLargeTransaction(UUID playerId, UUID targetId, double amount, String details) {
        logTransaction("LARGE_TRANSACTION", playerId, targetId, amount, details);
    }

    public void logSuspiciousActivity(UUID playerId, String activity, String details) {
        // Has no target and a zero amount; the activity is prepended to the details and is also
        // written as a warning to the server log.
        logTransaction("SUSPICIOUS", playerId, null, 0.0, activity + ": " + details);
        plugin.getLogger().warning("Suspicious activity detected: " + activity + " - Player: " + playerId);
    }

    /**
     * Both time bounds are inclusive. A null playerId matches every entry; otherwise a player
     * matches as either the actor or the target. A new list is returned, so callers can iterate it
     * without holding the lock.
     */
    public synchronized List<AuditEntry> getAuditLog(UUID playerId, long startTime, long endTime) {
        List<AuditEntry> result = new ArrayList<>();
        for (AuditEntry entry : auditLog) {
            if (entry.getTimestamp() >= startTime && entry.getTimestamp() <= endTime) {
                if (playerId == null || entry.getPlayerId().equals(playerId) || 
                    (entry.getTargetId() != null && entry.getTargetId().equals(playerId))) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    // Saves asynchronously every 6000 ticks (5 minutes at 20 TPS)
    private void startAutoSave() {
        // The first save runs immediately (delay 0), then the timer repeats.
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> saveAuditLog(), 0L, 6000L);
    }

    // Synchronized with logTransaction and getAuditLog: the async timer saves while the main thread
    // logs.
    public synchronized void saveAuditLog() {
        try {
            // Created per call because SimpleDateFormat is not thread-safe, and this method runs
            // from the async timer, logTransaction and onDisable.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Every in-memory entry is written at its current index, so after a trim each entry
            // moves down one slot and the whole section is rewritten.
            for (int i = 0; i < auditLog.size(); i++) {
                AuditEntry entry = auditLog.get(i);
                String path = "entries." + i;
                auditConfig.set(path + ".timestamp", entry.getTimestamp());
                auditConfig.set(path + ".type", entry.getType());
                auditConfig.set(path + ".playerId", entry.getPlayerId().toString());
                // A null target removes the key, so none is left from the entry saved here before.
                auditConfig.set(path + ".targetId", entry.getTargetId() != null ? entry.getTargetId().toString() : null);
                auditConfig.set(path + ".amount", entry.getAmount());
                auditConfig.set(path + ".details", entry.getDetails());
                // The formatted date is only for reading the file; setupAuditFile never reads it
                // back.
                auditConfig.set(path + ".date", sdf.format(new Date(entry.getTimestamp())));
            }
            auditConfig.save(auditFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Unable to save audit.log");
        }
    }

    /**
     * Immutable record of one event; targetId may be null.
     */
    public static class AuditEntry {
        private final long timestamp;
        private final String type;
        private final UUID playerId;
        private final UUID targetId;
        private final double amount;
        private final String details;

        public AuditEntry(long timestamp, String type, UUID playerId, UUID targetId, double amount, String details) {
            this.timestamp = timestamp;
            this.type = type;
            this.playerId = playerId;
            this.targetId = targetId;
            this.amount = amount;
            this.details = details;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getType() {
            return type;
        }

        public UUID getPlayerId() {
            return playerId;
        }

        public UUID getTargetId() {
            return targetId;
        }

        public double getAmount() {
            return amount;
        }

        public String getDetails() {
            return details;
        }
    }
}
