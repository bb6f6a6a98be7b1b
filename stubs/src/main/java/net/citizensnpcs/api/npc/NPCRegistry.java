// Stand-in for the Citizens plugin's NPCRegistry (NPCs by id).
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

public class NPCRegistry {

    private final Map<Integer, NPC> npcs = new HashMap<>();
    private int nextId;

    // Host side: a new, not yet spawned NPC with the next id.
    public NPC createNPC(String name) {
        NPC npc = new NPC(nextId++, name);
        npcs.put(npc.getId(), npc);
        return npc;
    }

    public NPC getById(int id) {
        return npcs.get(id);
    }
}
