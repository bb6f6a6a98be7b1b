/*
 * Holds the mutable preview state for one player's wardrobe: a fixed location plus the backpack
 * and helmet cosmetics and their colors. These mirror the fields that CosmeticPlayer keeps for the
 * worn set. Each cosmetic and color field stays null until its setter is called, and every setter
 * accepts null.
 */
package com.prisarel.cosmetics.api.nms.wardrobe;

import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.wardrobe.utils.WardrobeLocation;

import org.bukkit.Color;

public class Model {

    /**
     * The location is final, so moving a preview means building a new Model.
     */
    private final WardrobeLocation wardrobeLocation;
    // Backpack
    private CosmeticItem backpack;
    /**
     * Stored separately from the backpack, so changing one does not reset the other.
     */
    private Color backpackColor;
    // Helmet
    private CosmeticItem helmet;
    private Color helmetColor;

    public Model(WardrobeLocation wardrobeLocation) {
        this.wardrobeLocation = wardrobeLocation;
    }

    public CosmeticItem getBackpack() {
        return this.backpack;
    }

    public void setBackpack(CosmeticItem cosmeticItem) {
        this.backpack = cosmeticItem;
    }

    public Color getBackpackColor() {
        return this.backpackColor;
    }

    public void setBackpackColor(Color color) {
        this.backpackColor = color;
    }

    public CosmeticItem getHelmet() {
        return this.helmet;
    }

    public void setHelmet(CosmeticItem cosmeticItem) {
        this.helmet = cosmeticItem;
    }

    public Color getHelmetColor() {
        return this.helmetColor;
    }

    public void setHelmetColor(Color color) {
        this.helmetColor = color;
    }

    public WardrobeLocation getWardrobeLocation() {
        return wardrobeLocation;
    }
}
