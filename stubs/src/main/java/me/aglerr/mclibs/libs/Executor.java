// Stand-in for the MCLibs helper library's Executor (tasks on the server scheduler).
package me.aglerr.mclibs.libs;

import me.aglerr.mclibs.MCLibs;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class Executor {

    private Executor() {
    }

    private static BukkitScheduler scheduler() {
        return Bukkit.getScheduler();
    }

    public static BukkitTask sync(Runnable task) {
        return scheduler().runTask(MCLibs.INSTANCE, task);
    }

    public static BukkitTask async(Runnable task) {
        return scheduler().runTaskAsynchronously(MCLibs.INSTANCE, task);
    }

    public static BukkitTask syncLater(long delay, Runnable task) {
        return scheduler().runTaskLater(MCLibs.INSTANCE, task, delay);
    }

    public static BukkitTask asyncLater(long delay, Runnable task) {
        return scheduler().runTaskLaterAsynchronously(MCLibs.INSTANCE, task, delay);
    }

    public static BukkitTask syncTimer(long delay, long period, Runnable task) {
        return scheduler().runTaskTimer(MCLibs.INSTANCE, task, delay, period);
    }

    public static BukkitTask asyncTimer(long delay, long period, Runnable task) {
        return scheduler().runTaskTimerAsynchronously(MCLibs.INSTANCE, task, delay, period);
    }
}
