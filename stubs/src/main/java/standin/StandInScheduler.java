// Stand-in host (stubs/): own code that runs the plug-in the way a Paper server does, for tests and the console.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks by tick: sync ones run on the ticking thread, async ones on a thread pool. */
public class StandInScheduler implements BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "StandIn-async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int nextId = 1;

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final boolean async;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        private Task(final int id, final Plugin plugin, final Runnable runnable, final boolean async, final long due, final long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.async = async;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        private void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                System.out.println("[Server] Task " + id + " of " + plugin.getName() + " failed: " + t);
                t.printStackTrace(System.out);
            }
        }
    }

    private synchronized BukkitTask schedule(final Plugin plugin, final Runnable runnable, final boolean async, final long delay, final long period) {
        Task task = new Task(nextId++, plugin, runnable, async, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(final Plugin plugin, final Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(final Plugin plugin, final Runnable task, final long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(final Plugin plugin, final Runnable task, final long delay, final long period) {
        // A period of zero or less becomes one, so the task repeats every tick; CraftBukkit
        // likewise turns zero into one, but runs a task with a negative period only once.
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(final Plugin plugin, final Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(final Plugin plugin, final Runnable task, final long delay, final long period) {
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    /** Advances one tick: runs the due sync tasks and returns the async runs it started. */
    List<Future<?>> tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : tasks) {
                if (task.due <= currentTick) {
                    due.add(task);
                    task.due += task.period;
                }
            }
            tasks.removeIf(task -> task.period < 0 && due.contains(task));
        }
        List<Future<?>> started = new ArrayList<>();
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.async) {
                started.add(pool.submit(task::run));
            } else {
                task.run();
            }
        }
        return started;
    }

    /** Drops every task of the plug-in (when it is disabled). */
    synchronized void cancelTasks(final Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** Drops every task and ends the thread pool, waiting a little for the async runs in progress. */
    void shutdown() {
        synchronized (this) {
            tasks.clear();
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
