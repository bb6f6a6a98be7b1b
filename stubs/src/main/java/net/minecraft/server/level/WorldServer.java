// Stand-in for the server's WorldServer (1.17+): the server side of a Bukkit world.
package net.minecraft.server.level;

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
