// Stand-in for the Citizens plugin's CitizensAPI (the NPC registry).
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

public final class CitizensAPI {

    private static NPCRegistry registry = new NPCRegistry();

    private CitizensAPI() {
    }

    public static NPCRegistry getNPCRegistry() {
        return registry;
    }

    // Host side: a fresh, empty registry (ids start again at 0), e.g. for the next test.
    public static void reset() {
        registry = new NPCRegistry();
    }
}
