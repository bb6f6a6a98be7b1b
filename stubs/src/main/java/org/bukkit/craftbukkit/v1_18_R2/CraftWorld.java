// Stand-in for CraftBukkit's CraftWorld (1.18.2): a host world with its server-side WorldServer.
package org.bukkit.craftbukkit.v1_18_R2;

import net.minecraft.server.level.WorldServer;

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
