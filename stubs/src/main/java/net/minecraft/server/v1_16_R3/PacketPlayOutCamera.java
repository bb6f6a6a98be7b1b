// Stand-in for the server's PacketPlayOutCamera (1.16.5): makes the client view through an entity.
package net.minecraft.server.v1_16_R3;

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
