package com.prisarel.cosmetics.wardrobe.listeners;

import com.prisarel.cosmetics.wardrobe.WardrobeManager;
import com.prisarel.cosmetics.wardrobe.WardrobeSession;

import fr.xephi.authme.events.LoginEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * With AuthMe, a wardrobe session left open by quitting is restored once the player has logged in.
 */
public class WardrobeAuthMeListener implements Listener {

    private final WardrobeManager wardrobeManager;

    public WardrobeAuthMeListener(WardrobeManager wardrobeManager) {
        this.wardrobeManager = wardrobeManager;
    }

    @EventHandler
    public void onLogin(LoginEvent event) {
        WardrobeSession session = this.wardrobeManager.getSession(event.getPlayer());
        if (session != null) {
            session.restoreSession(this.wardrobeManager.getWardrobeLocation().exitLocation());
        }
    }

}
