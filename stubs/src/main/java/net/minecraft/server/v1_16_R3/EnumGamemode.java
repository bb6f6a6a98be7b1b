// Stand-in for the server's EnumGamemode (1.16.5).
package net.minecraft.server.v1_16_R3;

public enum EnumGamemode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
