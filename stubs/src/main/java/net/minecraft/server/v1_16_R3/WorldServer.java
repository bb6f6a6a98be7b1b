// Stand-in for the server's WorldServer (1.16.5): the server side of a Bukkit world.
package net.minecraft.server.v1_16_R3;

import org.bukkit.World;

public class WorldServer {

    private final World world;

    public WorldServer(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
