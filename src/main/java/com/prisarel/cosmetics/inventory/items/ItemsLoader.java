/*
 * Reads every file in the plugin's cosmetics-gui folder as YAML and turns each child of its items
 * section into a GUIItem, keeping both the items and each loaded file's configuration keyed by
 * file name. loadItems only appends, so clearGuiItemList has to run before a second load or every
 * item is added twice. The folder is created when missing, and two bundled default files are
 * written into it when it holds nothing.
 */
package com.prisarel.cosmetics.inventory.items;

import com.prisarel.cosmetics.CosmeticPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.aglerr.mclibs.libs.Common;

import org.bukkit.Color;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ItemsLoader {

    private final List<GUIItem> guiItemList = new ArrayList<>();
    /**
     * Keyed by file name; a file only gets an entry when it has an items section.
     */
    private final Map<String, FileConfiguration> filesConfiguration = new HashMap<>();

    public void clearGuiItemList(){
        this.guiItemList.clear();
        this.filesConfiguration.clear();
    }

    public List<GUIItem> getGUIItemList(){
        return this.guiItemList;
    }

    public Map<String, FileConfiguration> getFilesConfiguration(){
        return this.filesConfiguration;
    }

    public List<String> getFileListInString(){
        // A fresh list of the keys, so changing it leaves the map alone.
        return new ArrayList<>(this.filesConfiguration.keySet());
    }

    public void loadItems(CosmeticPlugin plugin){
        // Timer
        long start = System.currentTimeMillis();
        Common.log("&7Loading all cosmetics gui...");
        // Get all cosmetics gui
        File directory = new File(plugin.getDataFolder() + File.separator + "cosmetics-gui");
        // Chec if we can find some gui
        if (!directory.exists()){
            // create it then
            directory.mkdirs();
        }
        // Generate gui if there is no cosmetic gui
        if (directory.listFiles().length <= 0){
            // saveResource with false leaves an existing file untouched; here the folder is empty,
            // so both defaults are written and then read by the loop below.
            Common.log("&rThere is no cosmetics gui, generating the default config...");
            plugin.saveResource("cosmetics-gui/backpack1.yml", false);
            plugin.saveResource("cosmetics-gui/helmet1.yml", false);
        }
        // Iterate them all
        for(File file : directory.listFiles()){
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            Common.log("&7Attempting to load " + file.getName() + " gui...");
            // Files without an items section are neither stored in the map nor turned into items.
            if (!config.isConfigurationSection("items")){
                Common.log("&7Failed, because there is no a single item on the config, skipping this!");
                continue;
            }
            this.filesConfiguration.put(file.getName(), config);
            // getKeys(false) gives only the direct children of items, so each item id yields
            // exactly one GUIItem.
            for (String key : config.getConfigurationSection("items").getKeys(false)){
                String path = "items." + key;
                String type = config.getString(path + ".type");
                String gui = config.getString(path + ".gui");
                String material = config.getString(path + ".material");
                int customModelData = config.getInt(path + ".customModelData");
                String name = config.getString(path + ".name");
                boolean glow = config.getBoolean(path + ".glow");
                List<Integer> slots = config.getIntegerList(path + ".slots");
                List<String> lore = config.getStringList(path + ".lore");
                String cosmetics = config.getString(path + ".cosmetics");
                List<String> actions = config.getStringList(path + ".actions");
                Color color;
                // A colour is built only when all three components are present; for example red
                // 255, green 0, blue 0 gives Color.fromRGB(255, 0, 0), while leaving out blue
                // gives a null colour.
                if (config.get(path + ".color.red") != null && config.get(path + ".color.green") != null && config.get(path + ".color.blue") != null){
                    color = Color.fromRGB(config.getInt(path + ".color.red"),
                            config.getInt(path + ".color.green"),
                            config.getInt(path + ".color.blue"));
                } else {
                    color = null;
                }
                GUIItem guiItem = new GUIItem(
                        key, type, gui, material, customModelData, name, glow, slots, lore,
                        file.getName(), cosmetics, actions, color);
                this.guiItemList.add(guiItem);
            }
            Common.log("&7Loaded " + file.getName() + " gui.");
        }
        long finish = System.currentTimeMillis() - start;
        Common.log("&7Successfully loaded all cosmetics gui (took " + finish + "ms)");
    }

}
