// Stand-in for the Citizens plugin's NPCSpawnEvent (fired when an NPC spawns).
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.HandlerList;

public class NPCSpawnEvent extends NPCEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public NPCSpawnEvent(NPC npc) {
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
