// Stand-in for the server's EnumItemSlot (1.17+, obfuscated constant; it keeps its plain name).
package net.minecraft.world.entity;

public enum EnumItemSlot {
    /** f is HEAD. */
    f("HEAD");

    private final String slotName;

    EnumItemSlot(String slotName) {
        this.slotName = slotName;
    }

    public String slotName() {
        return slotName;
    }
}
