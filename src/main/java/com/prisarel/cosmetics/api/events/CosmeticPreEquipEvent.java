/*
 * Lets listeners veto an equip before anything changes: whoever fires it reads isCancelled
 * afterwards to decide whether to go on. Player and cosmetic are fixed at construction and only
 * the flag changes, so when several listeners set it the last one wins. ApiTest shows a cancelled
 * crown leaving no stored helmet and firing no other event.
 */
package com.prisarel.cosmetics.api.events;

import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before a cosmetic is put on; cancelling it stops the equip.
 */
public class CosmeticPreEquipEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final CosmeticItem cosmetic;
    /**
     * Starts false, so an equip goes ahead unless some listener sets it.
     */
    private boolean cancelled;

    public CosmeticPreEquipEvent(Player player, CosmeticItem cosmetic) {
        this.player = player;
        this.cosmetic = cosmetic;
    }

    public Player getPlayer() {
        return player;
    }

    public CosmeticItem getCosmetic() {
        return cosmetic;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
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
