// Stand-in for the server's EnumItemSlot (1.16.5).
package net.minecraft.server.v1_16_R3;

public enum EnumItemSlot {
    HEAD
}
