// Stand-in for CraftBukkit's CraftServer (1.16.5): the host server reporting Minecraft 1.16.5.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.UUID;

import net.minecraft.server.v1_16_R3.MinecraftServer;

import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.host.HostPlayer;
import org.bukkit.host.HostServer;

/**
 * Has the host server build this package's players and worlds, and reports a fixed version string.
 */
public class CraftServer extends HostServer {

    private final MinecraftServer console = new MinecraftServer();

    public CraftServer() {
        super("1.16.5");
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
