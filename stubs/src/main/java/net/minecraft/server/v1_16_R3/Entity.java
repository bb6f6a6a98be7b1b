// Stand-in for the server's Entity (1.16.5): id, position and synced flags.
package net.minecraft.server.v1_16_R3;

import org.bukkit.Location;

public abstract class Entity {

    private final int id;
    private final String typeName;
    private final DataWatcher dataWatcher = new DataWatcher();
    private double x, y, z;
    private float yaw, pitch;
    private boolean invulnerable;

    protected Entity(String typeName, int id) {
        this.typeName = typeName;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String typeName() {
        return typeName;
    }

    public void setLocation(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Where the entity is (no world). */
    public Location position() {
        return new Location(null, x, y, z, yaw, pitch);
    }

    public DataWatcher getDataWatcher() {
        return dataWatcher;
    }

    public void setInvisible(boolean invisible) {
        // The server keeps invisibility as one bit of a shared flags byte, but this stub stores a
        // separate named entry.
        dataWatcher.set("invisible", invisible);
    }

    public void setSilent(boolean silent) {
        dataWatcher.set("silent", silent);
    }

    public void setNoGravity(boolean noGravity) {
        dataWatcher.set("noGravity", noGravity);
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Leaves the vehicle; stand-in entities never ride anything on the server side. */
    public void stopRiding() {
    }

}
