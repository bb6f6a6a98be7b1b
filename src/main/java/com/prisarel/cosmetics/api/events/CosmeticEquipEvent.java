/*
 * Carries the player and the cosmetic to Bukkit listeners once an equip has gone through; the
 * server's plugin manager finds those listeners through the static handler list.
 */
package com.prisarel.cosmetics.api.events;

import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired after a cosmetic has been put on.
 */
public class CosmeticEquipEvent extends Event {

    /**
     * One list shared by every instance. Both getHandlers and getHandlerList return this same
     * object, as Bukkit expects, so listeners registered for the class receive each fired
     * instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final CosmeticItem cosmetic;

    public CosmeticEquipEvent(Player player, CosmeticItem cosmetic) {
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
