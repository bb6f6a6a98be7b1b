// Stand-in for the server's PacketPlayOutCamera (1.17+): makes the client view through an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutCamera implements Packet<Object> {

    /** The id of the entity to view through. */
    private int a;

    public PacketPlayOutCamera(Entity entity) {
        this.a = entity.getId();
    }

    @Override
    public int entityId() {
        return a;
    }

    @Override
    public String describe() {
        return "PacketPlayOutCamera camera=" + a;
    }

    @Override
    public String toString() {
        return describe();
    }
}
