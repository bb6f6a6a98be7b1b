// Stand-in for the Citizens plugin's NPCDespawnEvent (fired when an NPC despawns).
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.HandlerList;

public class NPCDespawnEvent extends NPCEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public NPCDespawnEvent(NPC npc) {
        super(npc);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
