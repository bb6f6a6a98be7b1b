/*
 * Holds the colour menu settings as static fields that init loads from the COLORS_GUI config file,
 * with defaults for most missing keys. The menu and the paint manager read these fields directly,
 * so init has to run before either is used. Calling init again reloads every value.
 */
package com.prisarel.cosmetics.inventory.colorselection;

import com.prisarel.cosmetics.configs.ConfigManager;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigColor {

    public static String GUI_TITLE;
    public static int GUI_SIZE;
    public static String PAINT_BUTTON_MATERIAL;
    public static int PAINT_BUTTON_MODEL_DATA;
    public static int PREVIEW_SLOT;
    public static int RESULT_SLOT;
    /**
     * Ordered list of inventory slots for paint buttons. It has no default, so it comes back empty
     * when color-slots is missing.
     */
    public static List<Integer> COLORS_SLOT;

    public static String NEXT_MATERIAL;
    public static int NEXT_SLOT;
    public static int NEXT_CUSTOM_MODEL_DATA;
    public static String NEXT_NAME;
    public static List<String> NEXT_LORE;

    public static String PREVIOUS_MATERIAL;
    public static int PREVIOUS_SLOT;
    public static int PREVIOUS_CUSTOM_MODEL_DATA;
    public static String PREVIOUS_NAME;
    public static List<String> PREVIOUS_LORE;

    public static void init(){
        FileConfiguration config = ConfigManager.COLORS_GUI.getConfig();

        GUI_TITLE = config.getString("title", "");
        // 54 is a six-row chest of 9 slots per row.
        GUI_SIZE = config.getInt("size", 54);
        PAINT_BUTTON_MATERIAL = config.getString("paint-button-material", "LEATHER_HORSE_ARMOR");
        PAINT_BUTTON_MODEL_DATA = config.getInt("paint-button-cmd", 8005);
        PREVIEW_SLOT = config.getInt("preview-slot", 28);
        RESULT_SLOT = config.getInt("result-slot", 34);
        COLORS_SLOT = config.getIntegerList("color-slots");

        // Dotted keys read values nested under the nextButton and previousButton sections.
        NEXT_MATERIAL = config.getString("nextButton.material", "PAPER");
        NEXT_SLOT = config.getInt("nextButton.slot", 8);
        NEXT_CUSTOM_MODEL_DATA = config.getInt("nextButton.customModelData", 8006);
        NEXT_NAME = config.getString("nextButton.name", "&aNext Color -->");
        // The lore lists also have no default and read as empty when absent.
        NEXT_LORE = config.getStringList("nextButton.lore");

        PREVIOUS_MATERIAL = config.getString("previousButton.material", "PAPER");
        PREVIOUS_SLOT = config.getInt("previousButton.slot", 0);
        PREVIOUS_CUSTOM_MODEL_DATA = config.getInt("previousButton.customModelData", 8005);
        PREVIOUS_NAME = config.getString("previousButton.name", "&c<-- Previous Color");
        PREVIOUS_LORE = config.getStringList("previousButton.lore");

    }

}
