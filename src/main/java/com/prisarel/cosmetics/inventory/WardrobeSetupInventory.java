/*
 * Builds a nine-slot admin menu for setting the wardrobe's enter, exit and model locations. Slots
 * 0, 1 and 2 each show green wool with the stored coordinates, or red wool when that location is
 * unset. Clicking a slot saves the clicker's current position into the shared WardrobeLocation and
 * closes the menu. The items are built only at construction, so the menu has to be opened again to
 * show a changed location.
 */
package com.prisarel.cosmetics.inventory;

import com.prisarel.cosmetics.api.nms.wardrobe.utils.WardrobeLocation;
import com.prisarel.cosmetics.wardrobe.WardrobeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.aglerr.mclibs.inventory.SimpleInventory;
import me.aglerr.mclibs.libs.Common;
import me.aglerr.mclibs.libs.ItemBuilder;
import me.aglerr.mclibs.xseries.XMaterial;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class WardrobeSetupInventory extends SimpleInventory {

    private final WardrobeLocation wardrobeLocation;

    public WardrobeSetupInventory(WardrobeManager wardrobeManager) {
        super(9, "Wardrobe Setup");
        this.wardrobeLocation = wardrobeManager.getWardrobeLocation();
        this.setEnterLocation();
        this.setExitLocation();
        this.setModelLocation();
    }

    private void setEnterLocation(){
        Location location = this.wardrobeLocation.enterLocation();
        List<String> additional = Arrays.asList(
                "",
                "&7This location will be used when",
                "&7players enters the wardrobe session!"
        );
        ItemStack stack = new ItemBuilder(this.getItem(location))
                .name("&eWardrobe Enter Location")
                .lore(this.getLore(location, additional))
                .build();
        // The click stores the clicker's location at the moment of the click, including yaw and
        // pitch, and the closeInventory call keeps a stale item from staying on screen.
        this.setItem(0, stack, event -> {
            // getWhoClicked returns a HumanEntity, which is cast to Player to reach getLocation
            // and the message call.
            Player player = (Player) event.getWhoClicked();
            this.wardrobeLocation.enterLocation(player.getLocation());
            player.closeInventory();
            Common.sendMessage(player, "&aYou have set the enter location!");
        });
    }

    private void setExitLocation(){
        Location location = this.wardrobeLocation.exitLocation();
        List<String> additional = Arrays.asList(
                "",
                "&7This location will be used when",
                "&7players exits the wardrobe session!"
        );
        ItemStack stack = new ItemBuilder(this.getItem(location))
                .name("&eWardrobe Exit Location")
                .lore(this.getLore(location, additional))
                .build();
        this.setItem(1, stack, event -> {
            Player player = (Player) event.getWhoClicked();
            this.wardrobeLocation.exitLocation(player.getLocation());
            player.closeInventory();
            Common.sendMessage(player, "&aYou have set the exit location!");
        });
    }

    private void setModelLocation(){
        Location location = this.wardrobeLocation.modelLocation();
        List<String> additional = Arrays.asList(
                "",
                "&7This location will be used for",
                "&7the model/npc location!"
        );
        ItemStack stack = new ItemBuilder(this.getItem(location))
                .name("&eWardrobe Model Location")
                .lore(this.getLore(location, additional))
                .build();
        this.setItem(2, stack, event -> {
            Player player = (Player) event.getWhoClicked();
            this.wardrobeLocation.modelLocation(player.getLocation());
            player.closeInventory();
            Common.sendMessage(player, "&aYou have set the model location!");
        });
    }

    /**
     * Red wool marks an unset location and green wool a set one; no other state changes the item.
     */
    private ItemStack getItem(@Nullable Location location){
        XMaterial material = (location == null ? XMaterial.RED_WOOL : XMaterial.GREEN_WOOL);
        return material.parseItem();
    }

    /**
     * The location lines come first and the slot-specific description is appended after them, so
     * both the set and unset cases end with the same explanation.
     */
    private List<String> getLore(@Nullable Location location, List<String> additional){
        List<String> lore = new ArrayList<>();
        if (location == null){
            lore.add("&cYou don't have any location set for");
            lore.add("&cthis location, click to set a location");
        } else {
            lore.add("&eWorld: " + location.getWorld().getName());
            // Coordinates and angles are printed as raw values without rounding, for example "x:
            // 12.5" or "yaw: -90.0".
            lore.add("&ex: " + location.getX());
            lore.add("&ey: " + location.getY());
            lore.add("&ez: " + location.getZ());
            lore.add("&eyaw: " + location.getYaw());
            lore.add("&epitch: " + location.getPitch());
        }
        lore.addAll(additional);
        return lore;
    }

}
