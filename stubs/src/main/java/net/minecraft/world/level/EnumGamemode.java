// Stand-in for the server's EnumGamemode (1.17+, obfuscated constants; each keeps its plain name).
package net.minecraft.world.level;

public enum EnumGamemode {
    a("SURVIVAL"),
    b("CREATIVE"),
    c("ADVENTURE"),
    d("SPECTATOR");

    private final String modeName;

    EnumGamemode(String modeName) {
        this.modeName = modeName;
    }

    public String modeName() {
        return modeName;
    }

    public static EnumGamemode byName(String modeName) {
        for (EnumGamemode mode : values()) {
            if (mode.modeName.equals(modeName)) {
                return mode;
            }
        }
        throw new IllegalArgumentException(modeName);
    }
}
