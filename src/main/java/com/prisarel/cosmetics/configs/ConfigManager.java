package com.prisarel.cosmetics.configs;

import me.aglerr.mclibs.libs.CustomConfig;

public class ConfigManager {

    public static CustomConfig CONFIG; // get config.yml file
    public static CustomConfig DATA; // get data.yml file
    public static CustomConfig COLORS_GUI; // get color-gui.yml file
    public static CustomConfig WARDROBE; // get wardrobe.yml file

    /**
     * Must run before ConfigValue.init, which reads CONFIG and WARDROBE. Only color-gui.yml gets
     * the extra "colors" argument.
     */
    public static void init(){
        CONFIG = new CustomConfig("config.yml", null);
        DATA = new CustomConfig("data.yml", null);
        COLORS_GUI = new CustomConfig("color-gui.yml", "colors");
        WARDROBE = new CustomConfig("wardrobe.yml", null);
    }

}
