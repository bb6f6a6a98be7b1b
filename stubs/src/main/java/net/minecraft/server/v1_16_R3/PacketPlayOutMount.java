// Stand-in for the server's PacketPlayOutMount (1.16.5): which entities ride a vehicle.
package net.minecraft.server.v1_16_R3;

import java.util.Arrays;

public class PacketPlayOutMount implements Packet<Object> {

    /** The vehicle's id. */
    private final int a;
    /** The passengers' ids. */
    private int[] b;

    /** Stand-in entities carry no passengers on the server side, so b starts empty. */
    public PacketPlayOutMount(Entity vehicle) {
        this.a = vehicle.getId();
        this.b = new int[0];
    }

    @Override
    public int entityId() {
        return a;
    }

    @Override
    public int[] entityIds() {
        return b.clone();
    }

    @Override
    public String describe() {
        return "PacketPlayOutMount vehicle=" + a + " passengers=" + Arrays.toString(b);
    }

    @Override
    public String toString() {
        return describe();
    }
}
