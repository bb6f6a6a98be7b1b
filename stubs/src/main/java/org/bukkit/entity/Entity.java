// Stand-in for the Bukkit API's Entity interface.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

/**
 * Declares the entity methods available in this stub, on top of CommandSender.
 */
public interface Entity extends CommandSender {
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean teleport(Location location, TeleportCause cause);

    List<Entity> getNearbyEntities(double x, double y, double z);

    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    boolean isInWater();

    boolean isInsideVehicle();

    boolean isDead();

    boolean isValid();

    void remove();
}
