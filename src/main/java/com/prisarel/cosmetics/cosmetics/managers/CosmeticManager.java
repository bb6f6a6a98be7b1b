/*
 * Holds the in-memory list of cosmetic definitions and fills it from YAML, registers the cosmetic
 * listeners, and converts the single-file format into one file per cosmetic. load picks the format
 * with ConfigValue.OLD_CONFIG. loadOldConfig reads every key under 'cosmetics' in cosmetics.yml.
 * loadNewConfig copies bundled defaults into an empty cosmetics folder and then loadCosmeticFolder
 * walks it, one cosmetic per file. Both loaders only append, so the list must be cleared with
 * clearCosmeticItems before a second load or every entry appears twice.
 */
package com.prisarel.cosmetics.cosmetics.managers;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.cosmetics.CosmeticType;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.cosmetics.ItemStackBuilder;
import com.prisarel.cosmetics.cosmetics.listeners.AuthMeListener;
import com.prisarel.cosmetics.cosmetics.listeners.CosmeticListener;
import com.prisarel.cosmetics.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.aglerr.mclibs.libs.Common;
import me.aglerr.mclibs.libs.ItemBuilder;
import me.aglerr.mclibs.xseries.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmeticManager implements Listener {

    /**
     * Supplies the data folder, the bundled resources and the DataManager handed to the listeners.
     */
    private final CosmeticPlugin plugin;
    
    public CosmeticManager(CosmeticPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Kept in load order; getCosmeticByName returns the first match, so of two names differing
     * only in case the one loaded first wins.
     */
    private final List<CosmeticItem> cosmeticItemList = new ArrayList<>();

    /**
     * Only the in-memory definitions go; listeners and files are untouched, and lookups return
     * null until load runs again.
     */
    public void clearCosmeticItems(){
        this.cosmeticItemList.clear();
    }

    @Nullable
    public CosmeticItem getCosmeticByName(String cosmeticName){
        // Case-insensitive, e.g. 'Crown' finds a cosmetic loaded as 'crown'; null when nothing
        // matches. The argument must not be null, since equalsIgnoreCase is called on it.
        return this.cosmeticItemList.stream()
            .filter(cosmeticItem -> cosmeticName.equalsIgnoreCase(cosmeticItem.getCosmeticName()))
            .findFirst()
            .orElse(null);
    }

    /**
     * A fresh list in load order on each call, so changing it does not change the stored
     * definitions.
     */
    public List<String> getCosmeticListName(){
        List<String> list = new ArrayList<>();
        this.cosmeticItemList.forEach(cosmeticItem -> list.add(cosmeticItem.getCosmeticName()));
        return list;
    }

    /**
     * CosmeticListener is always registered; AuthMeListener only when AUTH_ME_ENABLED is true at
     * call time. Calling this twice registers new instances again, so every handler would run
     * twice per event.
     */
    public void registerListeners(){
        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(new CosmeticListener(this.plugin.getDataManager()), this.plugin);
        if (CosmeticPlugin.AUTH_ME_ENABLED) {
            pm.registerEvents(new AuthMeListener(this.plugin.getDataManager()), this.plugin);
        }
    }

    public void load() {
        // Neither loader reports back, so the success line and its elapsed milliseconds are logged
        // even when a loader stopped early after logging its own failure.
        long start = System.currentTimeMillis();
        Common.log("&7Loading all cosmetics...");
        if (ConfigValue.OLD_CONFIG) {
            loadOldConfig();
        } else {
            loadNewConfig();
        }
        long finish = System.currentTimeMillis() - start;
        Common.log("&7Successfully loaded all cosmetics (took " + finish + "ms)");
    }

    public void loadNewConfig() {
        File directory = new File(this.plugin.getDataFolder() + File.separator + "cosmetics");
        if (!directory.exists()) directory.mkdirs();

        // Defaults are copied only when the folder has no entries at all (an empty subfolder
        // counts as one), so deleting a single default keeps it deleted; saveResource with false
        // does not overwrite an existing file.
        if (directory.listFiles().length <= 0) {
            Common.log("&7There are no cosmetics found! Generating the default cosmetic config...");

            this.plugin.saveResource("cosmetics/axolotl.yml", false);
            this.plugin.saveResource("cosmetics/guitar.yml", false);
            this.plugin.saveResource("cosmetics/bag.yml", false);
            this.plugin.saveResource("cosmetics/hornCrown.yml", false);
            this.plugin.saveResource("cosmetics/bunny.yml", false);
            this.plugin.saveResource("cosmetics/cowboy.yml", false);
            this.plugin.saveResource("cosmetics/crown.yml", false);
            this.plugin.saveResource("cosmetics/golden_cape.yml", false);
            this.plugin.saveResource("cosmetics/heart_cape.yml", false);
            this.plugin.saveResource("cosmetics/king_cape.yml", false);
        }
        // Runs in both cases, so freshly copied defaults are read in this same call.
        loadCosmeticFolder(directory);
    }
    /**
     * A missing file or a missing 'cosmetics' section logs and returns with nothing added.
     */
    private void loadOldConfig() {
        File file = new File(this.plugin.getDataFolder(), "cosmetics.yml");
        if (!file.exists()) {
            Common.log("&7Failed to load cosmetics from the old config, Reason: missing cosmetics.yml");
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        if (!config.isConfigurationSection("cosmetics")) {
            Common.log("&7Failed, There are no cosmetics found on the cosmetics.yml");
            return;
        }

        // Each key is one cosmetic and its name. The type string defaults to 'BACKPACK' before
        // Utils.getCosmeticType parses it, and the permission defaults to 'cosmetics.' +
        // lower-cased type constant + '.' + key, e.g. type BACKPACK on key 'bag' gives
        // 'cosmetics.backpack.bag'. Missing numbers read as 0, missing flags as false, and a
        // missing display name as '&b' + key.
        for (String cosmeticName : config.getConfigurationSection("cosmetics").getKeys(false)) {
            // Type for the cosmetic
            CosmeticType cosmeticType = Utils.getCosmeticType(config.getString("cosmetics." + cosmeticName + ".type", "BACKPACK"));
            // Permission
            String permission = config.getString("cosmetics." + cosmeticName + ".permission", "cosmetics." + cosmeticType.name().toLowerCase() + "." + cosmeticName);
            // Paintable
            boolean paintable = config.getBoolean("cosmetics." + cosmeticName + ".paintable");

            // Get the cosmetic material first
            Material cosmeticMaterial = (XMaterial.matchXMaterial(config.getString("cosmetics." + cosmeticName + ".material")).get()).parseMaterial();
            // Cosmetic Name
            String cosmeticDisplayName = config.getString("cosmetics." + cosmeticName + ".displayName", "&b" + cosmeticName);
            // Custom model
            int cosmeticModelData = config.getInt("cosmetics." + cosmeticName + ".customModelData");
            // Glowing effect
            boolean cosmeticGlow = config.getBoolean("cosmetics." + cosmeticName + ".glowing");
            // Cosmetic lore
            List<String> cosmeticLore = config.getStringList("cosmetics." + cosmeticName + ".lore");

            // Cosmetic builder
            ItemBuilder cosmeticBuilder = new ItemBuilder(cosmeticMaterial)
                .name(cosmeticDisplayName)
                .customModelData(cosmeticModelData)
                .lore(cosmeticLore)
                .flags(ItemFlag.values());
            // Add glow on cosmetic
            if (cosmeticGlow) {
                // All ItemFlag values, HIDE_ENCHANTS among them, are set above, so the glow
                // enchantment is not listed in the tooltip.
                cosmeticBuilder.enchant(Enchantment.DURABILITY);
            }

            // Unlocked item
            Material unlockedMaterial = (XMaterial.matchXMaterial(config.getString("cosmetics." + cosmeticName + ".unlockedItem.material")).get()).parseMaterial();
            // Unlike the cosmetic item, the unlocked item's name has no fallback, so a missing
            // name passes null to the builder.
            String unlockedName = config.getString("cosmetics." + cosmeticName + ".unlockedItem.name");
            int unlockedModelData = config.getInt("cosmetics." + cosmeticName + ".unlockedItem.customModelData");
            boolean unlockedGlowing = config.getBoolean("cosmetics." + cosmeticName + ".unlockedItem.glowing");
            List<String> unlockedLore = config.getStringList("cosmetics." + cosmeticName + ".unlockedItem.lore");

            // Unlocked builder
            ItemBuilder unlockedBuilder = new ItemBuilder(unlockedMaterial)
                .name(unlockedName)
                .customModelData(unlockedModelData)
                .lore(unlockedLore)
                .flags(ItemFlag.values());
            // Add glow on unlocked item
            if (unlockedGlowing) {
                unlockedBuilder.enchant(Enchantment.DURABILITY);
            }

            // Locked item
            Material lockedMaterial = (XMaterial.matchXMaterial(config.getString("cosmetics." + cosmeticName + ".lockedItem.material")).get()).parseMaterial();
            // Same keys and defaults as the unlocked item, read under lockedItem.
            String lockedName = config.getString("cosmetics." + cosmeticName + ".lockedItem.name");
            int lockedModelData = config.getInt("cosmetics." + cosmeticName + ".lockedItem.customModelData");
            boolean lockedGlowing = config.getBoolean("cosmetics." + cosmeticName + ".lockedItem.glowing");
            List<String> lockedLore = config.getStringList("cosmetics." + cosmeticName + ".lockedItem.lore");

            // Locked builder
            ItemBuilder lockedBuilder = new ItemBuilder(lockedMaterial)
                .name(lockedName)
                .customModelData(lockedModelData)
                .lore(lockedLore)
                .flags(ItemFlag.values());
            // Add glow on locked item
            if (lockedGlowing) {
                lockedBuilder.enchant(Enchantment.DURABILITY);
            }

            // Commands feature
            List<String> commandsOnEquip = config.getStringList("cosmetics." + cosmeticName + ".commands-on-equip");
            // getStringList gives an empty list, not null, for a missing key. The old format
            // always builds a default colour with missing channels read as 0, so no default-color
            // gives black (0,0,0); Color.fromRGB rejects values outside 0 to 255.
            List<String> commandsOnUnequip = config.getStringList("cosmetics." + cosmeticName + ".commands-on-unequip");

            // Default Color
            Color defaultColor = Color.fromRGB(config.getInt("cosmetics." + cosmeticName + ".default-color.red"),
                config.getInt("cosmetics." + cosmeticName + ".default-color.green"),
                config.getInt("cosmetics." + cosmeticName + ".default-color.blue"));

            // Save the configurations and add it to the cosmeticItemList
            this.cosmeticItemList.add(new CosmeticItem(
                cosmeticName,
                cosmeticType,
                permission,
                cosmeticBuilder.build(),
                unlockedBuilder.build(),
                lockedBuilder.build(),
                paintable,
                commandsOnEquip,
                commandsOnUnequip,
                defaultColor
            ));
            // The key is stored unchanged as the name, which getCosmeticByName matches
            // case-insensitively.
            Common.log("&7Loaded " + cosmeticName + " cosmetic.");
        }
    }

    /**
     * Depth-first walk: entries whose listFiles is non-null are directories and are recursed into,
     * regular files each become one cosmetic, and anything else is skipped. An empty folder logs
     * and returns, which inside recursion only ends that subfolder and leaves its siblings
     * loading.
     */
    private void loadCosmeticFolder(@NotNull File directory) {
        if (directory.listFiles().length <= 0) {
            Common.log("&7Failed, there is no cosmetics on the '" + directory.getName() + "' folder!");
            return;
        }
        // listFiles has no guaranteed order, so the list order, and which of two case-only
        // duplicate names wins, can differ between systems.
        for (File file : directory.listFiles()) {
            if (file.listFiles() != null) {
                this.loadCosmeticFolder(file);
            } else {
                if (file.isFile()) {
                    // Any extension is accepted; loadConfiguration logs unreadable YAML and
                    // returns an empty configuration, so such a file still goes through the steps
                    // below with every key missing.
                    FileConfiguration config = YamlConfiguration.loadConfiguration(file);

                    // Name
                    String fileName = file.getName().replace(".", ";").split(";")[0];

                    Common.log("&7Attempting to load '" + fileName + "' cosmetic...");

                    // Type
                    CosmeticType cosmeticType = Utils.getCosmeticType(config.getString("type"));
                    // Permission
                    String permission = config.getString("permission", "cosmetics." + cosmeticType.name().toLowerCase() + "." + fileName);
                    // Paintable
                    boolean paintable = config.getBoolean("paintable");
                    // Cosmetic Item
                    ItemStack cosmeticItem = ItemStackBuilder.build(
                        config.getString("cosmetic-item.material"),
                        config.getString("cosmetic-item.display-name"),
                        config.getInt("cosmetic-item.customModelData"),
                        config.getBoolean("cosmetic-item.glowing"),
                        config.getStringList("cosmetic-item.lore")
                    );
                    // Unlocked Item
                    ItemStack unlockedItem = ItemStackBuilder.build(
                        config.getString("unlockedItem.material"),
                        config.getString("unlockedItem.name"),
                        config.getInt("unlockedItem.customModelData"),
                        config.getBoolean("unlockedItem.glowing"),
                        config.getStringList("unlockedItem.lore")
                    );
                    // Locked Item
                    ItemStack lockedItem = ItemStackBuilder.build(
                        config.getString("lockedItem.material"),
                        config.getString("lockedItem.name"),
                        config.getInt("lockedItem.customModelData"),
                        config.getBoolean("lockedItem.glowing"),
                        config.getStringList("lockedItem.lore")
                    );
                    // Commands on equip
                    List<String> commandsOnEquip = config.getStringList("commands-on-equip");
                    // Commands on unequip
                    List<String> commandsOnUnequip = config.getStringList("commands-on-unequip");
                    // Default Color
                    Color defaultColor;
                    // A colour is set only when all three channels are present, e.g. red and green
                    // without blue gives null rather than a colour with blue 0; an explicit 0
                    // counts as present.
                    if (config.get("default-color.red") == null
                        || config.get("default-color.green") == null
                        || config.get("default-color.blue") == null) {
                        defaultColor = null;
                    } else {
                        defaultColor = Color.fromRGB(config.getInt("default-color.red"),
                            config.getInt("default-color.green"),
                            config.getInt("default-color.blue"));
                    }
                    // Save and insert to the cosmeticItemList
                    this.cosmeticItemList.add(new CosmeticItem(
                        fileName,
                        cosmeticType,
                        permission,
                        cosmeticItem,
                        unlockedItem,
                        lockedItem,
                        paintable,
                        commandsOnEquip,
                        commandsOnUnequip,
                        defaultColor
                    ));
                    // The file-derived name is kept with its case, as in the old loader.
                    Common.log("&7Loaded " + fileName + " cosmetic.");
                }
            }
        }
    }

    /**
     * Writes one new-format file per cosmetics.yml entry; it neither deletes the old file nor
     * loads anything. Entries whose file exists are skipped, so a second run only adds entries
     * that have no file yet. An IOException from creating or saving a file propagates and stops
     * the remaining conversions.
     */
    public void convertOldConfig() throws IOException {
        Common.log("&7Converting all old cosmetics config to the new ones...");

        // Created first so createNewFile below has a parent directory to write into.
        File directory = new File(this.plugin.getDataFolder() + File.separator + "cosmetics");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(this.plugin.getDataFolder(), "cosmetics.yml");
        if (!file.exists()) {
            Common.log("&7Failed, there is no cosmetics.yml. You are using the new config system!");
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        if (!config.isConfigurationSection("cosmetics")) {
            Common.log("&7Failed, There are no cosmetics found on the cosmetics.yml");
            return;
        }

        for (String cosmeticName : config.getConfigurationSection("cosmetics").getKeys(false)) {
            long start = System.currentTimeMillis();
            Common.log("&7Attempting to convert " + cosmeticName + " cosmetic to the new config system...");
            // Matches what loadCosmeticFolder reads back: key 'crown' becomes cosmetics/crown.yml
            // and loads under the name 'crown'.
            File cosmeticFile = new File(this.plugin.getDataFolder() + File.separator + "cosmetics", cosmeticName + ".yml");

            if (cosmeticFile.exists()) {
                Common.log("&7There is already cosmetics with that name, skipping this");
                continue;
            }

            // createNewFile gives false if the file appeared since the exists check; the entry is
            // skipped rather than overwritten.
            if (!cosmeticFile.createNewFile()) {
                Common.log("&7Failed to create" + cosmeticName + ".yml, skipping this");
                continue;
            }

            // The file was just created empty, so this yields an empty configuration for the set
            // calls to fill.
            FileConfiguration cosmeticConfig = YamlConfiguration.loadConfiguration(cosmeticFile);
            cosmeticConfig.set("cosmetic-item.material", config.getString("cosmetics." + cosmeticName + ".material"));
            // Missing numbers are written as 0 and missing flags as false, the same values the old
            // loader reads.
            cosmeticConfig.set("cosmetic-item.customModelData", config.getInt("cosmetics." + cosmeticName + ".customModelData"));
            // The name, glow and lore go under the new file's key names; the name falls back as
            // loadOldConfig's does
            cosmeticConfig.set("cosmetic-item.display-name", config.getString("cosmetics." + cosmeticName + ".displayName", "&b" + cosmeticName));
            cosmeticConfig.set("cosmetic-item.glowing", config.getBoolean("cosmetics." + cosmeticName + ".glowing"));
            cosmeticConfig.set("cosmetic-item.lore", config.getStringList("cosmetics." + cosmeticName + ".lore"));
            // The old 'BACKPACK' type default is written out explicitly, since the new loader has
            // no type fallback of its own.
            cosmeticConfig.set("type", config.getString("cosmetics." + cosmeticName + ".type", "BACKPACK"));
            // No fallback is written; a missing permission stores null, which removes the key, so
            // the new loader derives the permission from the file name instead.
            cosmeticConfig.set("permission", config.getString("cosmetics." + cosmeticName + ".permission"));
            cosmeticConfig.set("paintable", config.getBoolean("cosmetics." + cosmeticName + ".paintable"));
            cosmeticConfig.set("unlockedItem.material", config.getString("cosmetics." + cosmeticName + ".unlockedItem.material"));
            cosmeticConfig.set("unlockedItem.name", config.getString("cosmetics." + cosmeticName + ".unlockedItem.name"));
            cosmeticConfig.set("unlockedItem.customModelData", config.getInt("cosmetics." + cosmeticName + ".unlockedItem.customModelData"));
            cosmeticConfig.set("unlockedItem.glowing", config.getBoolean("cosmetics." + cosmeticName + ".unlockedItem.glowing"));
            cosmeticConfig.set("unlockedItem.lore", config.getStringList("cosmetics." + cosmeticName + ".unlockedItem.lore"));
            cosmeticConfig.set("lockedItem.material", config.getString("cosmetics." + cosmeticName + ".lockedItem.material"));
            cosmeticConfig.set("lockedItem.name", config.getString("cosmetics." + cosmeticName + ".lockedItem.name"));
            cosmeticConfig.set("lockedItem.customModelData", config.getInt("cosmetics." + cosmeticName + ".lockedItem.customModelData"));
            cosmeticConfig.set("lockedItem.glowing", config.getBoolean("cosmetics." + cosmeticName + ".lockedItem.glowing"));
            cosmeticConfig.set("lockedItem.lore", config.getStringList("cosmetics." + cosmeticName + ".lockedItem.lore"));
            cosmeticConfig.set("commands-on-equip", config.getStringList("cosmetics." + cosmeticName + ".commands-on-equip"));
            cosmeticConfig.set("commands-on-unequip", config.getStringList("cosmetics." + cosmeticName + ".commands-on-unequip"));
            // A missing default colour stores null, which removes the key, so the new loader keeps no colour
            cosmeticConfig.set("default-color", config.getConfigurationSection("cosmetics." + cosmeticName + ".default-color"));

            // Writes out the whole file from the configuration built above.
            cosmeticConfig.save(cosmeticFile);

            // Timed per entry, from the start of this loop pass to after the save.
            long finish = System.currentTimeMillis() - start;
            Common.log("&7Successfully created " + cosmeticName + ".yml (took " + finish + "ms)");
        }
    }

}
