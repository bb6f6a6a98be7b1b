// Stand-in for the server's EntityTypes (1.16.5): the kinds of entity, by their plain name.
package net.minecraft.server.v1_16_R3;

public class EntityTypes<T extends Entity> {

    public static final EntityTypes<EntityArmorStand> ARMOR_STAND = new EntityTypes<>("ARMOR_STAND");

    private final String typeName;

    private EntityTypes(String typeName) {
        this.typeName = typeName;
    }

    public String typeName() {
        return typeName;
    }
}
