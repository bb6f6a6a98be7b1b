/*
 * Holds one entry of a cosmetics GUI file as read by ItemsLoader: every field is set once in the
 * constructor and only read back through getters. The lists are kept and returned as the same
 * references passed in, so a caller that edits a returned list changes the item itself.
 */
package com.prisarel.cosmetics.inventory.items;

import java.util.List;

import org.bukkit.Color;

public class GUIItem {

    private final String key;
    private final String type;
    private final String gui;
    private final String material;
    /**
     * Zero when the entry has no customModelData key, because the loader reads it with getInt.
     */
    private final int customModelData;
    private final String name;
    private final boolean glow;
    private final List<Integer> slots;
    private final List<String> lore;
    /**
     * Name of the file the entry came from, which ties the item back to its key in ItemsLoader's
     * map of file configurations.
     */
    private final String fileName;
    private final String cosmetics;
    private final List<String> actions;
    /**
     * Null unless the entry gives all three of red, green and blue.
     */
    private final Color color;

    public GUIItem(String key, String type, String gui, String material, int customModelData, String name, boolean glow, List<Integer> slots, List<String> lore, String fileName, String cosmetics, List<String> actions, Color color) {
        this.key = key;
        this.type = type;
        this.gui = gui;
        this.material = material;
        this.customModelData = customModelData;
        this.name = name;
        this.glow = glow;
        this.slots = slots;
        this.lore = lore;
        this.fileName = fileName;
        this.cosmetics = cosmetics;
        this.actions = actions;
        this.color = color;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getGui() {
        return gui;
    }

    public String getMaterial() {
        return material;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public String getName() {
        return name;
    }

    public boolean isGlow() {
        return glow;
    }

    public List<Integer> getSlots() {
        return slots;
    }

    public List<String> getLore() {
        return lore;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCosmetics() {
        return cosmetics;
    }

    public List<String> getActions() {
        return actions;
    }

    public Color getColor() {
        return color;
    }
}
