// Stand-in for CraftBukkit's CraftEntity (1.16.5): a Bukkit entity with its server-side entity.
package org.bukkit.craftbukkit.v1_16_R3.entity;

public interface CraftEntity extends org.bukkit.entity.Entity {

    net.minecraft.server.v1_16_R3.Entity getHandle();
}
