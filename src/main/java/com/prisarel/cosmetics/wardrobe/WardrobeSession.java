package com.prisarel.cosmetics.wardrobe;

import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.wardrobe.task.TimeLimiterTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.aglerr.mclibs.MCLibs;
import me.aglerr.mclibs.libs.Executor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Per-player wardrobe state: the time-limit task, the game mode to restore and the players hidden
 * from this player.
 */
public class WardrobeSession {

    private final UUID uuid; // the player who edit
    private final WardrobeManager wardrobeManager;

    // the time limit task
    private final TimeLimiterTask task;
    // the previous gamemode
    private final GameMode previousGameMode;
    // players hidden from this player
    private final List<Player> hiddenPlayers;

    public WardrobeSession(UUID uuid, WardrobeManager wardrobeManager, GameMode gameMode) {
        this.uuid = uuid;
        this.wardrobeManager = wardrobeManager;
        // getPlayer() returns null while the player is offline, as for sessions that init
        // restores.
        this.task = new TimeLimiterTask(this.getPlayer(), this.wardrobeManager);
        this.previousGameMode = gameMode;
        this.hiddenPlayers = new ArrayList<>();
        // Start the task
        if(ConfigValue.WARDROBE_TIME_LIMIT > 0)
            this.task.runTaskTimer(MCLibs.INSTANCE, 20L, 20L * ConfigValue.WARDROBE_TIME_LIMIT);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Player getPlayer(){
        return Bukkit.getPlayer(this.uuid);
    }

    public TimeLimiterTask getTask() {
        return task;
    }

    public void showAllPlayers(){
        this.hiddenPlayers.forEach(target -> getPlayer().showPlayer(MCLibs.INSTANCE, target));
        this.clearHiddenPlayers();
    }

    public void hidePlayer(Player target){
        this.getPlayer().hidePlayer(MCLibs.INSTANCE, target);
        // Each hidden target is recorded so showAllPlayers can reveal it again. hideAllPlayers
        // also passes the player themself.
        this.hiddenPlayers.add(target);
    }

    public void hideAllPlayers(){
        Bukkit.getOnlinePlayers().forEach(this::hidePlayer);
    }

    public void clearHiddenPlayers(){
        this.hiddenPlayers.clear();
    }

    public GameMode getPreviousGameMode() {
        return previousGameMode;
    }

    /**
     * The teleport happens only if the player is online. Twenty ticks later, if the player is
     * still online, the game mode is reset and enterWardrobe runs, which replaces this session in
     * the manager; otherwise the session stays for the next join.
     */
    public void restoreSession(Location exitLocation) {
        // Teleport the player out
        if(Bukkit.getPlayer(this.uuid) != null)
            Bukkit.getPlayer(this.uuid).teleport(exitLocation);
        Executor.syncLater(20L, () -> {
            if(this.getPlayer() == null) return;
            this.getPlayer().setGameMode(this.getPreviousGameMode());
            // enter again
            wardrobeManager.enterWardrobe(this.getPlayer());
        });
    }

}
