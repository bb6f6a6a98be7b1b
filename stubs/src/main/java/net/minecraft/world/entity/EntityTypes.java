// Stand-in for the server's EntityTypes (1.17+): the kinds of entity, by their plain name.
package net.minecraft.world.entity;

import net.minecraft.world.entity.decoration.EntityArmorStand;

public class EntityTypes<T extends Entity> {

    /** c is ARMOR_STAND. */
    public static final EntityTypes<EntityArmorStand> c = new EntityTypes<>("ARMOR_STAND");

    private final String typeName;

    private EntityTypes(String typeName) {
        this.typeName = typeName;
    }

    public String typeName() {
        return typeName;
    }
}
