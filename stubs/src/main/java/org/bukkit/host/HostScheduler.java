// Stand-in for CraftBukkit's scheduler: sync and async tasks run in order when the host server ticks.
package org.bukkit.host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Holds every task in one list and runs it only when the host server calls tick(), so time
 * advances by ticks the test drives rather than by a running game loop.
 */
public class HostScheduler implements BukkitScheduler {
    private final HostServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    HostScheduler(HostServer server) {
        this.server = server;
    }

    private final class Task implements BukkitTask {
        private final int id = nextId++;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.due = currentTick + delay;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }

    /** Delay 0 or 1 both mean the next tick; a period below 1 tick repeats every tick, as in CraftBukkit. */
    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException(plugin == null ? "Plugin cannot be null" : "Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, runnable, sync, Math.max(delay, 0), period == 0 ? 1 : Math.max(period, -1));
        tasks.add(task);
        return task;
    }

    /** Runs the tasks due this tick; tasks scheduled while it runs are due next tick at the earliest. */
    void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(t -> t.due <= currentTick)
                .sorted(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id)).toList();
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            try {
                // Async tasks also run here, on the thread that calls tick and in due order with
                // sync ones. CraftScheduler instead hands each async task to a worker thread pool,
                // so that task can run alongside the tick.
                task.runnable.run();
            } catch (Throwable ex) {
                server.getLogger().log(Level.WARNING, "Task #" + task.id + " for "
                        + task.owner.getDescription().getFullName() + " generated an exception", ex);
            }
            if (task.period > 0) {
                task.due = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, true);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, true);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, false);
    }

    @Override
    public void cancelTask(int taskId) {
        cancelIf(t -> t.id == taskId);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        cancelIf(t -> t.owner == plugin);
    }

    void cancelAll() {
        cancelIf(t -> true);
    }

    private void cancelIf(Predicate<Task> which) {
        for (Task task : tasks) {
            task.cancelled |= which.test(task);
        }
        tasks.removeIf(t -> t.cancelled);
    }

    /** The tasks still scheduled (for tests). */
    public List<BukkitTask> getPendingTasks() {
        return List.copyOf(tasks);
    }
}
