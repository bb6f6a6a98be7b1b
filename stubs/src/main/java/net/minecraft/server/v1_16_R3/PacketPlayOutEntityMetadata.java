// Stand-in for the server's PacketPlayOutEntityMetadata (1.16.5): an entity's synced values.
package net.minecraft.server.v1_16_R3;

import java.util.Map;

public class PacketPlayOutEntityMetadata implements Packet<Object> {

    private final int a;
    private final Map<String, Object> b;

    /** Copies the watcher's values now (the stand-in sends them all, whatever sendAll says). */
    public PacketPlayOutEntityMetadata(int id, DataWatcher dataWatcher, boolean sendAll) {
        this.a = id;
        this.b = dataWatcher.values();
    }

    @Override
    public int entityId() {
        return a;
    }

    @Override
    public String describe() {
        return "PacketPlayOutEntityMetadata id=" + a + " " + b;
    }

    @Override
    public String toString() {
        return describe();
    }
}
