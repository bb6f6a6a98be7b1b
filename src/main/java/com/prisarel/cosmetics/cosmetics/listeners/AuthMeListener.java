/*
 * Re-equips cosmetics once a player has logged in through AuthMe. postLogin first runs the
 * backpack and hat handlers' join logic for the player. It then fetches or creates the player's
 * CosmeticPlayer and schedules a main-thread task with a delay of 10 that clears the
 * teleport-delay flag and equips the cosmetics.
 */
package com.prisarel.cosmetics.cosmetics.listeners;

import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.cosmetics.managers.DataManager;
import com.prisarel.cosmetics.utils.Utils;

import fr.xephi.authme.events.LoginEvent;

import me.aglerr.mclibs.libs.Executor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class AuthMeListener implements Listener {

    private final DataManager dataManager;

    public AuthMeListener(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    @EventHandler
    public void postLogin(LoginEvent event){
        Player player = event.getPlayer();

        CosmeticWrapper.backpack().handlePlayerJoin(player);
        CosmeticWrapper.hat().handlePlayerJoin(player);

        // Fetched once and captured, so the delayed task works on this same object.
        final CosmeticPlayer cosmeticPlayer = this.dataManager.getOrCreatePlayerData(player);

        Executor.syncLater(10L, () -> {
            cosmeticPlayer.setTpDelay(false);
            Utils.equipCosmetic(cosmeticPlayer);
        });
    }

}
