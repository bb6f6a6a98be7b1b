/*
 * Shows one configured cosmetics GUI file to a player and reacts to clicks in it. At construction
 * it takes every GUI item whose file name matches and places its stack in each of its slots. Each
 * item's type decides what a click does: open another GUI, run actions, unequip a backpack, a
 * helmet or both, or equip or preview a cosmetic. Cosmetic clicks go through the wardrobe API
 * while the player is in a wardrobe session; otherwise they act on the player's stored cosmetic
 * data and check permissions. With auto-refresh on, a repeating task places all items again until
 * the inventory closes.
 */
package com.prisarel.cosmetics.inventory;

import com.google.common.primitives.Ints;
import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.cosmetics.ItemStackBuilder;
import com.prisarel.cosmetics.cosmetics.managers.CosmeticManager;
import com.prisarel.cosmetics.inventory.items.GUIItem;
import com.prisarel.cosmetics.utils.Actions;
import com.prisarel.cosmetics.utils.Utils;

import me.aglerr.mclibs.inventory.SimpleInventory;
import me.aglerr.mclibs.libs.Common;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class CosmeticInventory extends SimpleInventory {

    private final Player player;
    private final CosmeticPlayer cosmeticPlayer;
    private final CosmeticManager cosmeticManager;
    private final InventoryManager inventoryManager;

    /**
     * The title goes through PlaceholderAPI parsing for this player before the inventory is
     * created, so placeholders are resolved once and are not refreshed later.
     */
    public CosmeticInventory(CosmeticPlugin plugin, Player player, String fileName, int size, String title) {
        super(size, Common.tryParsePAPI(player, title));
        this.player = player;
        this.cosmeticManager = plugin.getCosmeticManager();
        this.cosmeticPlayer = plugin.getDataManager().getOrCreatePlayerData(player);
        this.inventoryManager = plugin.getInventoryManager();
        this.setAllItems(fileName);
        if (ConfigValue.AUTO_REFRESH_ENABLED) {
            // The first refresh runs 5 ticks after opening and then every AUTO_REFRESH_TICK ticks.
            // Each run rebuilds the stacks, so placeholders and the locked or unlocked state
            // follow changes while the menu stays open.
            BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> this.setAllItems(fileName), 5L, ConfigValue.AUTO_REFRESH_TICK);
            // Without this cancel the timer would keep rebuilding items for an inventory nobody is
            // viewing.
            this.addCloseHandler(event -> task.cancel());
        }
    }

    /**
     * Places every GUI item configured for the given file into this inventory,
     * together with its click handler.
     *
     * @param fileName The name of the GUI file whose items should be placed.
     */
    private void setAllItems(String fileName) {
        for (GUIItem item : this.inventoryManager.getGUIItems()) {
            // Items from all GUI files share one list, so they are filtered here, ignoring case,
            // to the ones that belong to this file.
            if (!item.getFileName().equalsIgnoreCase(fileName)) continue;
            ItemStack stack = buildItemStack(item, player);
            // One item can cover several slots; each slot gets the same stack and the same click
            // handler.
            this.setItems(Ints.toArray(item.getSlots()), stack, event -> {
                // Types are compared ignoring case, and an item whose type matches no branch does
                // nothing when clicked.
                if (item.getType().equalsIgnoreCase("OPEN_GUI")) {
                    String gui = item.getGui();
                    // The target file is checked here so an invalid link is logged normally, not
                    // only through the debug output of openCosmeticInventory.
                    if (!this.inventoryManager.isFileExist(gui)){
                        Common.log("{player} trying to open invalid file! ({fileName})"
                                .replace("{player}", player.getName())
                                .replace("{fileName}", gui));
                        return;
                    }
                    this.inventoryManager.openCosmeticInventory(player, gui);

                } else if (item.getType().equalsIgnoreCase("ACTIONS") || item.getType().equalsIgnoreCase("ACTION")){
                    Actions.run(item.getActions(), player);

                } else if (item.getType().equalsIgnoreCase("UNEQUIP")) {
                    // The two flags are (backpack, helmet), so UNEQUIP clears both slots and the
                    // two variants below clear one each.
                    this.unequip(true, true);

                } else if (item.getType().equalsIgnoreCase("UNEQUIP_BACKPACK")) {
                    this.unequip(true, false);

                } else if (item.getType().equalsIgnoreCase("UNEQUIP_HELMET")) {
                    this.unequip(false, true);

                } else if (item.getType().equalsIgnoreCase("COSMETICS")){
                    CosmeticItem cosmeticItem = this.cosmeticManager.getCosmeticByName(item.getCosmetics());
                    // Inside a wardrobe session the cosmetic is applied through the wardrobe API,
                    // and no permission check is made on this path.
                    if (CosmeticWrapper.wardrobe().isInWardrobe(player)){
                        if (cosmeticItem == null) return;

                        if (cosmeticItem.isPaintable()){
                            this.inventoryManager.openColorInventory(player, cosmeticItem);

                        } else {
                            switch (cosmeticItem.getCosmeticType()){
                                case BACKPACK -> CosmeticWrapper.wardrobe().equipBackpack(player, cosmeticItem, null);
                                case HELMET -> CosmeticWrapper.wardrobe().equipHelmet(player, cosmeticItem, null);
                                // Only backpack and helmet cosmetics can be equipped here; any
                                // other type throws when clicked.
                                default -> throw new IllegalArgumentException("Invalid cosmetic type!");
                            }
                            player.closeInventory();
                        }
                        return;
                    }

                    if (cosmeticItem == null) return;

                    // A null permission means the cosmetic is open to everyone.
                    if (cosmeticItem.getPermission() != null && !player.hasPermission(cosmeticItem.getPermission())){
                        Common.sendMessage(player, ConfigValue.NO_PERMISSION_COSMETICS.replace("{prefix}", ConfigValue.PREFIX));
                        return;
                    }

                    if (cosmeticItem.isPaintable()){

                        this.inventoryManager.openColorInventory(player, cosmeticItem);

                    } else {

                        // Runs before equipCosmetic, so whatever is equipped for this item's type
                        // is cleared before the new cosmetic goes on.
                        Utils.unequipCosmeticsByType(cosmeticPlayer, cosmeticItem, false);
                        cosmeticItem.equipCosmetic(cosmeticPlayer, null);
                        player.closeInventory();

                    }

                }
            });
        }
    }

    /**
     * The flags pick the slots to clear. The wardrobe API is used during a wardrobe session and
     * the player's cosmetic data otherwise, and the menu is closed in every case.
     */
    private void unequip(boolean backpack, boolean helmet){
        if (CosmeticWrapper.wardrobe().isInWardrobe(player)){
            if (backpack){
                CosmeticWrapper.wardrobe().removeBackpack(player);
            }
            if (helmet){
                CosmeticWrapper.wardrobe().removeHelmet(player);
            }
        } else {
            if (backpack){
                Utils.unequipBackpack(this.cosmeticPlayer, false);
            }
            if (helmet){
                Utils.unequipHelmet(this.cosmeticPlayer, false);
            }
        }
        this.player.closeInventory();
    }

    /**
     * Cosmetic entries show the cosmetic's own unlocked or locked item, chosen by permission,
     * while every other type is built from its configured material, name, lore and color.
     */
    private ItemStack buildItemStack(GUIItem item, Player player){
        if (item.getType().equalsIgnoreCase("COSMETICS")){
            CosmeticItem cosmeticItem = this.cosmeticManager.getCosmeticByName(item.getCosmetics());
            if (cosmeticItem == null){
                Common.log(
                        "&e----------------------------------------------------------------",
                        "&cYou are trying to use cosmetics that doesn't exist!",
                        "&cThere might be some missing item on the GUI because of this.",
                        "",
                        "&cError found on: &ecosmetics-gui/" + item.getFileName(),
                        "&cIdentifier: &eitems." + item.getKey(),
                        "&cSlots: &e" + item.getSlots(),
                        "&cInvalid Cosmetic: &e" + item.getCosmetics(),
                        "&e----------------------------------------------------------------"
                );
                // Air makes the slot look empty instead of stopping the whole GUI from loading.
                return new ItemStack(Material.AIR);
            }

            ItemStack stack;
            if (cosmeticItem.getPermission() == null || player.hasPermission(cosmeticItem.getPermission())){
                stack = cosmeticItem.getUnlockedItem();
            } else {
                stack = cosmeticItem.getLockedItem();
            }
            return stack;

        }

        // Name and lore are parsed for placeholders for the viewing player each time this runs, so
        // refreshes pick up new values.
        return ItemStackBuilder.build(
                item.getMaterial(),
                Common.tryParsePAPI(player, item.getName()),
                item.getCustomModelData(),
                item.isGlow(),
                Common.tryParsePAPI(player, item.getLore()),
                item.getColor()
        );

    }

}
