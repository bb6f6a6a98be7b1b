// Stand-in for the server's PacketPlayOutEntityHeadRotation (1.16.5): turns an entity's head.
package net.minecraft.server.v1_16_R3;

public class PacketPlayOutEntityHeadRotation implements Packet<Object> {

    private final int a;
    /** The head yaw in 256ths of a full turn. */
    private final byte b;

    public PacketPlayOutEntityHeadRotation(Entity entity, byte yaw) {
        this.a = entity.getId();
        this.b = yaw;
    }

    @Override
    public int entityId() {
        return a;
    }

    @Override
    public String describe() {
        return "PacketPlayOutEntityHeadRotation id=" + a + " yaw=" + b;
    }

    @Override
    public String toString() {
        return describe();
    }
}
