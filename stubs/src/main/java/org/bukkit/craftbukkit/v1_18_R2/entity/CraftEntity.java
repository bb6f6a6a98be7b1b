// Stand-in for CraftBukkit's CraftEntity (1.18.2): a Bukkit entity with its server-side entity.
package org.bukkit.craftbukkit.v1_18_R2.entity;

public interface CraftEntity extends org.bukkit.entity.Entity {

    net.minecraft.world.entity.Entity getHandle();
}
