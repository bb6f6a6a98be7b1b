// Stand-in for the Citizens plugin's Trait (state attached to one NPC).
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

public abstract class Trait {

    private NPC npc;

    public NPC getNPC() {
        return npc;
    }

    public void linkToNPC(NPC npc) {
        this.npc = npc;
    }

    // Called each time the NPC spawns.
    public void onSpawn() {
    }
}
