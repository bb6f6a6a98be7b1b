// Stand-in for the server's EntityLiving (1.16.5).
package net.minecraft.server.v1_16_R3;

public abstract class EntityLiving extends Entity {

    /** Whether other entities are pushed by this one. */
    public boolean collides = true;

    protected EntityLiving(String typeName, int id) {
        super(typeName, id);
    }
}
