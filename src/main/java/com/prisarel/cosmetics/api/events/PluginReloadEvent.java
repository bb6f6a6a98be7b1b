/*
 * A Bukkit event that carries no data. Bukkit needs both the instance getHandlers and the static
 * getHandlerList returning one shared HandlerList before listeners can register.
 */
package com.prisarel.cosmetics.api.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class PluginReloadEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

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
