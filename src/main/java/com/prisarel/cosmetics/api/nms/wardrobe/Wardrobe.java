/*
 * Defines per-player wardrobe previews keyed by Player. spawnModel creates a preview at a
 * location, and the equip and remove methods change its backpack or helmet. rotate and camera
 * handle the view, while destroy and destroyAll tear previews down.
 */
package com.prisarel.cosmetics.api.nms.wardrobe;

import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.wardrobe.utils.WardrobeLocation;

import org.bukkit.Color;
import org.bukkit.entity.Player;

public interface Wardrobe {

    Model getModel(Player player);

    void spawnModel(Player player, WardrobeLocation wardrobeLocation);

    void equipBackpack(Player player, CosmeticItem cosmeticItem, Color color);

    void removeBackpack(Player player);

    void equipHelmet(Player player, CosmeticItem cosmeticItem, Color color);

    void removeHelmet(Player player);

    void rotate(Player player);

    void camera(Player player);

    void destroy(Player player);

    void destroyAll();

    /**
     * Lets callers tell whether a player currently has a preview open before acting on it.
     */
    boolean isInWardrobe(Player player);

}
