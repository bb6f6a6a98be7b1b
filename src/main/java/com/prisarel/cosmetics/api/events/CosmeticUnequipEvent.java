/*
 * Tells listeners which cosmetic left which player; it cannot be cancelled, so listeners only
 * observe. In ApiTest, switching a helmet fires it for the old one before the new one's equip
 * event.
 */
package com.prisarel.cosmetics.api.events;

import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a cosmetic is taken off, also when it is only hidden for a while.
 */
public class CosmeticUnequipEvent extends Event {

    /**
     * Shared by all instances; getHandlers and getHandlerList return it so the plugin manager can
     * reach registered listeners.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final CosmeticItem cosmetic;

    public CosmeticUnequipEvent(Player player, CosmeticItem cosmetic) {
        this.player = player;
        this.cosmetic = cosmetic;
    }

    public Player getPlayer() {
        return player;
    }

    public CosmeticItem getCosmetic() {
        return cosmetic;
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
