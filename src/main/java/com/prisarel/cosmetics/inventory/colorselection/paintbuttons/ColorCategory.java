/*
 * Holds one paint category: its config key, base colour, menu slot and icon. It also keeps a list
 * of paint buttons built from colours added after construction.
 */
package com.prisarel.cosmetics.inventory.colorselection.paintbuttons;

import com.prisarel.cosmetics.inventory.colorselection.ColorUtils;
import com.prisarel.cosmetics.inventory.colorselection.ConfigColor;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.inventory.ItemStack;

public class ColorCategory {

    private final List<ItemStack> colors = new ArrayList<>();

    private final String name;
    private final Color color;
    private final int slot;
    private final ItemStack itemStack;

    public ColorCategory(String name, Color color, int slot, ItemStack itemStack) {
        this.name = name;
        this.color = color;
        this.slot = slot;
        this.itemStack = itemStack;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public List<ItemStack> getColorList() {
        // Returns a copy, so the menu can rotate its list without reordering the category's own
        // buttons.
        return new ArrayList<>(this.colors);
    }

    public void addColor(Color color){
        // Every button uses the shared paint button model data and the "&7" name, so buttons
        // differ only in colour.
        colors.add(ColorUtils.createItem(color, ConfigColor.PAINT_BUTTON_MODEL_DATA, "&7"));
    }

    public void addColor(int r, int g, int b){
        addColor(Color.fromRGB(r, g, b));
    }

    public void addColor(List<Color> colors){
        // The parameter shadows the field, so this iterates the given list and adds each colour
        // through addColor(Color).
        colors.forEach(this::addColor);
    }

}
