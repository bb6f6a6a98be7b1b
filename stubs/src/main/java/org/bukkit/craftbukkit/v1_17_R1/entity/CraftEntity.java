// Stand-in for CraftBukkit's CraftEntity (1.17.1): a Bukkit entity with its server-side entity.
package org.bukkit.craftbukkit.v1_17_R1.entity;

public interface CraftEntity extends org.bukkit.entity.Entity {

    net.minecraft.world.entity.Entity getHandle();
}
