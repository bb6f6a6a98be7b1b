package com.prisarel.cosmetics.wardrobe.task;

import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.wardrobe.WardrobeManager;
import com.prisarel.cosmetics.wardrobe.WardrobeSession;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Takes the player out of the wardrobe once the time limit has passed. The session runs it one
 * second after it began and then every time-limit seconds.
 */
public class TimeLimiterTask extends BukkitRunnable {

    private final Player player;
    private final WardrobeManager wardrobeManager;
    // Taken now, so a reload during the session does not change its limit
    private final int timeLimit = ConfigValue.WARDROBE_TIME_LIMIT;
    // Seconds since the session began, as of the latest run
    private int secondsPassed;

    public TimeLimiterTask(Player player, WardrobeManager wardrobeManager) {
        this.player = player;
        this.wardrobeManager = wardrobeManager;
    }

    @Override
    public void run() {
        // Sessions restored at start have no player yet, and a player who left gets a new task
        // when the session is restored on return.
        if (this.player == null || !this.player.isOnline()) {
            this.cancel();
            return;
        }
        // A re-entered wardrobe has a new session with its own task.
        WardrobeSession session = this.wardrobeManager.getSession(this.player);
        if (session == null || session.getTask() != this) {
            this.cancel();
            return;
        }
        this.secondsPassed += this.secondsPassed == 0 ? 1 : this.timeLimit;
        if (this.secondsPassed >= this.timeLimit) {
            // exitWardrobe cancels this task.
            this.wardrobeManager.exitWardrobe(this.player);
        }
    }

    /** Without a time limit the session never schedules this task, yet leaving still cancels it. */
    @Override
    public synchronized void cancel() {
        if (this.timeLimit > 0) {
            super.cancel();
        }
    }

}
