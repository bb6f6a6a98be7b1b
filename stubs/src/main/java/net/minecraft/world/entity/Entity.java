// Stand-in for the server's Entity (1.17+): id, position and synced flags; 1.18 obfuscated names beside the readable ones.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.DataWatcher;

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

    /** ae() is getId(). */
    public int ae() {
        return getId();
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

    /** a(x, y, z, yaw, pitch) is setLocation. */
    public void a(double x, double y, double z, float yaw, float pitch) {
        setLocation(x, y, z, yaw, pitch);
    }

    /** Where the entity is (no world). */
    public Location position() {
        return new Location(null, x, y, z, yaw, pitch);
    }

    public DataWatcher getDataWatcher() {
        return dataWatcher;
    }

    /** ai() is getDataWatcher(). */
    public DataWatcher ai() {
        return getDataWatcher();
    }

    public void setInvisible(boolean invisible) {
        dataWatcher.set("invisible", invisible);
    }

    /** j(flag) is setInvisible. */
    public void j(boolean invisible) {
        setInvisible(invisible);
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

    /** bt() is stopRiding(). */
    public void bt() {
        stopRiding();
    }
}
