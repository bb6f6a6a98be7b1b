/*
 * Loads paint categories and their colour lists from the COLORS_GUI config and keeps them by
 * config key for the colour menu. loadCategories first builds one category per key under
 * categories, with its slot, base colour and icon button. It then fills each category from the
 * matching list under colors.
 */
package com.prisarel.cosmetics.inventory.colorselection.paintbuttons;

import com.prisarel.cosmetics.configs.ConfigManager;
import com.prisarel.cosmetics.inventory.colorselection.ColorUtils;
import com.prisarel.cosmetics.inventory.colorselection.ConfigColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.Nullable;

public class PaintManager {

    /**
     * HashMap keyed by category config key, so getCategories has no fixed order.
     */
    private final Map<String, ColorCategory> categories = new HashMap<>();

    @Nullable
    public ColorCategory getColor(String name) {
        return categories.get(name);
    }

    /**
     * Returns the map's live values view, which reflects the next reload.
     */
    public Collection<ColorCategory> getCategories() {
        return categories.values();
    }

    public void loadCategories() {

        // Clearing first makes a reload replace the categories rather than merge them. If the
        // section is missing, the map stays empty.
        this.categories.clear();
        FileConfiguration config = ConfigManager.COLORS_GUI.getConfig();

        if (!config.isConfigurationSection("categories")){
            return;
        }

        for (String category : config.getConfigurationSection("categories").getKeys(false)) {
            String path = "categories." + category + ".";

            // Missing numbers read as 0, so a category without a color block gets black, 0;0;0.
            int slot = config.getInt(path + "slot");
            int red = config.getInt(path + "color.red");
            int green = config.getInt(path + "color.green");
            int blue = config.getInt(path + "color.blue");
            Color color = Color.fromRGB(red, green, blue);
            String name = config.getString(path + "name");
            List<String> lore = config.getStringList(path + "lore");

            ColorCategory colorCategory = new ColorCategory(
                    category,
                    color,
                    slot,
                    ColorUtils.createItem(
                            color,
                            ConfigColor.PAINT_BUTTON_MODEL_DATA,
                            name,
                            lore
                    )
            );

            categories.put(category, colorCategory);
        }

        // A category with no colors list gets no paint buttons, since getStringList gives an empty
        // list.
        categories.forEach((categoryName, colorCategory) -> {
            List<String> stringColors = config.getStringList("colors." + categoryName);
            List<Color> colors = getColorFromString(stringColors);
            colorCategory.addColor(colors);
        });

    }

    private List<Color> getColorFromString(List<String> strings) {
        List<Color> colors = new ArrayList<>();
        strings.forEach(string -> colors.add(getColorFromString(string)));
        return colors;
    }

    private Color getColorFromString(String string) {
        // Entries without a semicolon become white.
        if (!string.contains(";")) {
            return Color.WHITE;
        }

        // For example, "255;128;0" splits into 255, 128 and 0. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, non-numbers throw NumberFormatException, and values
        // outside 0 to 255 make Color.fromRGB throw IllegalArgumentException.
        String[] split = string.split(";");
        int red = Integer.parseInt(split[0]);
        int green = Integer.parseInt(split[1]);
        int blue = Integer.parseInt(split[2]);

        return Color.fromRGB(red, green, blue);
    }

}
