// Stand-in for the server's EntityArmorStand (1.17+); 1.18 obfuscated names beside the readable ones.
package net.minecraft.world.entity.decoration;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.host.HostServer;

public class EntityArmorStand extends EntityLiving {

    public EntityArmorStand(EntityTypes<? extends EntityArmorStand> type, WorldServer world) {
        // The world is ignored, while the server's entity keeps it.
        super(type.typeName(), HostServer.nextEntityId());
    }

    public void setBasePlate(boolean basePlate) {
        getDataWatcher().set("basePlate", basePlate);
    }

    /** r(flag) is setBasePlate. */
    public void r(boolean basePlate) {
        setBasePlate(basePlate);
    }

    public void setMarker(boolean marker) {
        getDataWatcher().set("marker", marker);
    }

    /** t(flag) is setMarker. */
    public void t(boolean marker) {
        setMarker(marker);
    }
}
