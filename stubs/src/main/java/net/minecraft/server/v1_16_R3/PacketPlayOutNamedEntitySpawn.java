// Stand-in for the server's PacketPlayOutNamedEntitySpawn (1.16.5): spawns a player-type entity.
package net.minecraft.server.v1_16_R3;

import java.util.UUID;

import org.bukkit.Location;

public class PacketPlayOutNamedEntitySpawn implements Packet<Object> {

    private final int a;
    private final UUID b;
    private final String name;
    private final Location position;

    public PacketPlayOutNamedEntitySpawn(EntityHuman entity) {
        this.a = entity.getId();
        this.b = entity.getProfile().getId();
        // The server's packet sends no name; here the name only feeds describe.
        this.name = entity.getProfile().getName();
        this.position = entity.position();
    }

    @Override
    public int entityId() {
        return a;
    }

    @Override
    public String describe() {
        return String.format("PacketPlayOutNamedEntitySpawn id=%d name=%s uuid=%s at %.2f,%.2f,%.2f",
                a, name, b, position.getX(), position.getY(), position.getZ());
    }

    @Override
    public String toString() {
        return describe();
    }
}
