// Stand-in for CraftBukkit's CraftPlayer (1.16.5): a host player with its server-side EntityPlayer.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.util.UUID;

import net.minecraft.server.v1_16_R3.EntityPlayer;

import org.bukkit.World;
import org.bukkit.host.HostPlayer;
import org.bukkit.host.HostServer;

/**
 * A host player paired with a server-side handle that is built once, in the constructor.
 */
public class CraftPlayer extends HostPlayer implements CraftEntity {

    private final EntityPlayer handle;

    public CraftPlayer(HostServer server, String name, UUID uuid, World world) {
        super(server, name, uuid, world);
        this.handle = new EntityPlayer(this);
    }

    @Override
    public EntityPlayer getHandle() {
        return handle;
    }
}
