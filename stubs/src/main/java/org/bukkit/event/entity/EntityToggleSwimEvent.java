// Stand-in for the Bukkit API's EntityToggleSwimEvent (fired before the swimming state changes).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityToggleSwimEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
    private boolean cancel;

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
    private final boolean isSwimming;

    public EntityToggleSwimEvent(LivingEntity who, boolean isSwimming) {
        super(who);
        this.isSwimming = isSwimming;
    }

    public boolean isSwimming() {
        return isSwimming;
    }
}
