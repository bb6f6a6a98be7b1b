/*
 * Defines a worn-cosmetic handler. equip and unEquip take the wearer entity and a target player,
 * and isWearingCosmetic reports current state. The join, quit, tick and mount hooks are left to
 * the implementations.
 */
package com.prisarel.cosmetics.api.nms;

import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;

import org.bukkit.Color;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface NMSCosmetic {

    /**
     * equipCosmetic passes the wearer as entity and null for target.
     */
    void equip(Entity entity, Player target, CosmeticItem cosmeticItem, Color color);

    void unEquip(Entity entity, Player target);

    boolean isWearingCosmetic(Entity entity);

    void handlePlayerJoin(Player player);

    void handlePlayerQuit(Player player);

    void tickTask();

    void mount(Entity entity, Player target);
}
