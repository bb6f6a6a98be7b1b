// Stand-in for the server's EntityLiving (1.17+).
package net.minecraft.world.entity;

public abstract class EntityLiving extends Entity {

    /** Whether other entities are pushed by this one. */
    public boolean collides = true;

    protected EntityLiving(String typeName, int id) {
        super(typeName, id);
    }
}
