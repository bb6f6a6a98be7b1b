// Stand-in for the server's ItemStack (1.16.5): holds a copy of a Bukkit item.
package net.minecraft.server.v1_16_R3;

import org.bukkit.Material;

public final class ItemStack {

    private final org.bukkit.inventory.ItemStack item;

    /** A null item becomes air, as the real server's empty stack. */
    public ItemStack(org.bukkit.inventory.ItemStack item) {
        this.item = item == null ? new org.bukkit.inventory.ItemStack(Material.AIR) : item.clone();
    }

    public org.bukkit.inventory.ItemStack toBukkit() {
        return item.clone();
    }
}
