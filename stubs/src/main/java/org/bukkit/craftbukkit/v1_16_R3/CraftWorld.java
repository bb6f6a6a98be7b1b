// Stand-in for CraftBukkit's CraftWorld (1.16.5): a host world with its server-side WorldServer.
package org.bukkit.craftbukkit.v1_16_R3;

import net.minecraft.server.v1_16_R3.WorldServer;

import org.bukkit.host.HostWorld;

public class CraftWorld extends HostWorld {

    private final WorldServer handle = new WorldServer(this);

    public CraftWorld(String name) {
        super(name);
    }

    public WorldServer getHandle() {
        return handle;
    }
}
