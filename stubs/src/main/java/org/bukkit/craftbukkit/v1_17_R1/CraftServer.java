// Stand-in for CraftBukkit's CraftServer (1.17.1): the host server reporting Minecraft 1.17.1.
package org.bukkit.craftbukkit.v1_17_R1;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.bukkit.World;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.host.HostPlayer;
import org.bukkit.host.HostServer;

/**
 * Has the host server build this package's players and worlds, and reports a fixed version string.
 */
public class CraftServer extends HostServer {

    private final MinecraftServer console = new MinecraftServer();

    public CraftServer() {
        super("1.17.1");
    }

    @Override
    protected HostPlayer newPlayer(String name, UUID uuid, World world) {
        return new CraftPlayer(this, name, uuid, world);
    }

    @Override
    protected World newWorld(String name) {
        return new CraftWorld(name);
    }

    public MinecraftServer getServer() {
        return console;
    }
}
