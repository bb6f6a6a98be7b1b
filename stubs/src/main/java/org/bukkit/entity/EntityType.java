// Stand-in for the Bukkit API's EntityType enum.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND, PLAYER, UNKNOWN
}
