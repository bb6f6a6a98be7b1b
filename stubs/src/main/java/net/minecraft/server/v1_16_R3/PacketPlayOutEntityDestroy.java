// Stand-in for the server's PacketPlayOutEntityDestroy (1.16.5): removes entities from the client.
package net.minecraft.server.v1_16_R3;

import java.util.Arrays;

public class PacketPlayOutEntityDestroy implements Packet<Object> {

    private final int[] a;

    public PacketPlayOutEntityDestroy(int... ids) {
        // Copies the ids, while the server's packet keeps the caller's array.
        this.a = ids.clone();
    }

    @Override
    public int entityId() {
        return a.length == 0 ? -1 : a[0];
    }

    @Override
    public int[] entityIds() {
        return a.clone();
    }

    @Override
    public String describe() {
        return "PacketPlayOutEntityDestroy ids=" + Arrays.toString(a);
    }

    @Override
    public String toString() {
        return describe();
    }
}
