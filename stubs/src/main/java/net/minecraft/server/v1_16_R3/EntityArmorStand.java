// Stand-in for the server's EntityArmorStand (1.16.5).
package net.minecraft.server.v1_16_R3;

import org.bukkit.host.HostServer;

public class EntityArmorStand extends EntityLiving {

    public EntityArmorStand(EntityTypes<? extends EntityArmorStand> type, WorldServer world) {
        // The world is ignored, while the server's entity keeps it.
        super(type.typeName(), HostServer.nextEntityId());
    }

    public void setBasePlate(boolean basePlate) {
        getDataWatcher().set("basePlate", basePlate);
    }

    public void setMarker(boolean marker) {
        getDataWatcher().set("marker", marker);
    }

}
