// Stand-in for the server's PacketPlayOutSpawnEntityLiving (1.16.5): spawns a living entity.
package net.minecraft.server.v1_16_R3;

import org.bukkit.Location;

/**
 * Keeps only the id, type name and position, while the server's packet also sends the UUID,
 * velocity and head yaw.
 */
public class PacketPlayOutSpawnEntityLiving implements Packet<Object> {

    private final int a;
    private final String type;
    private final Location position;

    public PacketPlayOutSpawnEntityLiving(EntityLiving entity) {
        this.a = entity.getId();
        this.type = entity.typeName();
        this.position = entity.position();
    }

    @Override
    public int entityId() {
        return a;
    }

    @Override
    public String describe() {
        return String.format("PacketPlayOutSpawnEntityLiving id=%d type=%s at %.2f,%.2f,%.2f yaw=%.1f",
                a, type, position.getX(), position.getY(), position.getZ(), position.getYaw());
    }

    @Override
    public String toString() {
        return describe();
    }
}
