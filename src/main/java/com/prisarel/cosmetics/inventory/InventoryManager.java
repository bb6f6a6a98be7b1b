/*
 * Holds the loaded GUI item definitions and per-file configurations and opens cosmetic and color
 * inventories from them. Reloading clears the item list before loading again, so items are not
 * duplicated. Files are looked up by exact key in the file configuration map.
 */
package com.prisarel.cosmetics.inventory;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.inventory.colorselection.ColorInventory;
import com.prisarel.cosmetics.inventory.items.GUIItem;
import com.prisarel.cosmetics.inventory.items.ItemsLoader;

import java.util.List;

import me.aglerr.mclibs.libs.Debug;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class InventoryManager {

    private final CosmeticPlugin plugin;

    public InventoryManager(CosmeticPlugin plugin) {
        this.plugin = plugin;
    }

    private final ItemsLoader itemsLoader = new ItemsLoader();

    public void loadGUIItems(){
        this.itemsLoader.loadItems(this.plugin);
    }

    /**
     * Clearing first matters because loadItems adds to the existing list.
     */
    public void reloadGUIItems(){
        this.itemsLoader.clearGuiItemList();
        this.itemsLoader.loadItems(this.plugin);
    }

    public List<GUIItem> getGUIItems(){
        return this.itemsLoader.getGUIItemList();
    }

    public List<String> getFileListInString(){
        return this.itemsLoader.getFileListInString();
    }

    /**
     * This is an exact, case-sensitive map lookup, unlike the case-insensitive file-name filter in
     * CosmeticInventory.
     */
    public boolean isFileExist(String fileName){
        return this.itemsLoader.getFilesConfiguration().containsKey(fileName);
    }

    public void openCosmeticInventory(Player player, String fileName) {
        if (!this.isFileExist(fileName)){
            Debug.send("{player} trying to open a cosmetics inventory but failed (Reason: file {fileName} doesn't exist)"
                    .replace("{player}", player.getName())
                    .replace("{fileName}", fileName));
            return;
        }

        // With Bukkit defaults, a file without a "title" gives null and one without a "size" gives
        // 0.
        FileConfiguration config = this.itemsLoader.getFilesConfiguration().get(fileName);

        String title = config.getString("title");
        int size = config.getInt("size");

        CosmeticInventory inventory = new CosmeticInventory(
                this.plugin,
                player,
                fileName,
                size,
                title
        );
        inventory.open(player);
    }

    public void openColorInventory(Player player, CosmeticItem cosmeticItem) {
        ColorInventory inventory = new ColorInventory(this.plugin, cosmeticItem, player);
        inventory.open(player);
    }

}
