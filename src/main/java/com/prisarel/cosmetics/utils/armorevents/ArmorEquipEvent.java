package com.prisarel.cosmetics.utils.armorevents;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a player's armour may have changed, so helmet cosmetics can be refreshed.
 */
public class ArmorEquipEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public ArmorEquipEvent(Player player) {
        super(player);
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    @NotNull
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

}
