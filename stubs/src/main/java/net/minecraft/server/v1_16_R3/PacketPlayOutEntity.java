// Stand-in for the server's PacketPlayOutEntity (1.16.5): holds the entity move/look packets.
package net.minecraft.server.v1_16_R3;

public final class PacketPlayOutEntity {

    private PacketPlayOutEntity() {
    }

    /** Turns an entity: yaw and pitch in 256ths of a full turn. */
    public static class PacketPlayOutEntityLook implements Packet<Object> {

        private final int id;
        private final byte yaw;
        private final byte pitch;
        private final boolean onGround;

        public PacketPlayOutEntityLook(int id, byte yaw, byte pitch, boolean onGround) {
            this.id = id;
            this.yaw = yaw;
            this.pitch = pitch;
            this.onGround = onGround;
        }

        @Override
        public int entityId() {
            return id;
        }

        @Override
        public String describe() {
            return "PacketPlayOutEntityLook id=" + id + " yaw=" + yaw + " pitch=" + pitch + " onGround=" + onGround;
        }

        @Override
        public String toString() {
            return describe();
        }
    }
}
