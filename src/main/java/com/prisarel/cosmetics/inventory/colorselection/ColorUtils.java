/*
 * Static helpers that read and set the dye colour of leather-meta items and build the paint
 * buttons used by the colour menu. Most of them go through ItemStackBuilder with the configured
 * paint button material.
 */
package com.prisarel.cosmetics.inventory.colorselection;

import com.prisarel.cosmetics.cosmetics.ItemStackBuilder;

import java.util.ArrayList;
import java.util.List;

import me.aglerr.mclibs.libs.Common;

import org.bukkit.Color;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColorUtils {

    public static Color getColor(ItemStack itemStack){
        // Items without leather meta report white, so callers always get a colour back.
        if (itemStack.getItemMeta() == null || !(itemStack.getItemMeta() instanceof LeatherArmorMeta)) {
            return Color.WHITE;
        }
        LeatherArmorMeta meta = (LeatherArmorMeta) itemStack.getItemMeta();
        return meta.getColor();
    }

    public static ItemStack createItem(Color color, ItemStack itemStack){
        // Non-leather items come back untouched. Leather ones are tinted in place, and the same
        // stack object is returned rather than a copy.
        if (itemStack.getItemMeta() == null || !(itemStack.getItemMeta() instanceof LeatherArmorMeta)) {
            return itemStack;
        }
        LeatherArmorMeta meta = (LeatherArmorMeta) itemStack.getItemMeta();
        meta.setColor(color);
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    public static ItemStack createItem(Color color, int customModelData){
        // The "&7" name is a formatting code with no text, and the lore list is empty.
        return ItemStackBuilder.build(
                ConfigColor.PAINT_BUTTON_MATERIAL,
                "&7",
                customModelData,
                false,
                new ArrayList<>(),
                color
        );
    }

    public static ItemStack createItem(ItemStack itemStack, Color color, int customModelData){
        // Passes a clone with a null name, so the display name stays as it was. The empty lore
        // list replaces any existing lore.
        return createItem(itemStack.clone(), color, customModelData, null, new ArrayList<>());
    }

    public static ItemStack createItem(Color color, int customModelData, String displayName){
        return ItemStackBuilder.build(
                ConfigColor.PAINT_BUTTON_MATERIAL,
                displayName,
                customModelData,
                false,
                new ArrayList<>(),
                color
        );
    }

    public static ItemStack createItem(Color color, int customModelData, String displayName, List<String> lore){
        return ItemStackBuilder.build(
                ConfigColor.PAINT_BUTTON_MATERIAL,
                displayName,
                customModelData,
                false,
                lore,
                color
        );
    }

    public static ItemStack createItem(ItemStack itemStack, Color color, int customModelData,
                                        @Nullable String displayName, @NotNull List<String> lore){
        ItemStack item  = itemStack.clone();
        // The cast needs leather meta; any other meta type throws ClassCastException.
        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
        if (displayName != null) {
            meta.setDisplayName(Common.color(displayName));
        }
        meta.setCustomModelData(customModelData);
        // A null colour keeps the item's current dye.
        if (color == null){
            color = meta.getColor();
        }
        meta.setColor(color);
        // Adds every ItemFlag, so all flag-controlled tooltip details are hidden.
        meta.addItemFlags(ItemFlag.values());
        meta.setLore(Common.color(lore));
        item.setItemMeta(meta);
        return item;
    }

}
