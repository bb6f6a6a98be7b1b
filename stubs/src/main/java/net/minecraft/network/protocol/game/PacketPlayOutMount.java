// Stand-in for the server's PacketPlayOutMount (1.17+): which entities ride a vehicle.
package net.minecraft.network.protocol.game;

import java.util.Arrays;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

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
