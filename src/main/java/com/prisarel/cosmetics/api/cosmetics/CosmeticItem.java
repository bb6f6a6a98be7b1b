/*
 * Holds the definition of one cosmetic: its slot type, the permission that unlocks it, the worn
 * item and the locked and unlocked menu items, an optional leather dye, and its commands. The item
 * getters return clones so callers never change the stored templates, and they dye the clone with
 * the default color when the cosmetic is paintable. equipCosmetic fires the pre-equip event,
 * removes any cosmetic already worn in the same slot, and records the item and color on the
 * CosmeticPlayer. It then equips through the CosmeticWrapper handler and fires the equip event.
 */
package com.prisarel.cosmetics.api.cosmetics;

import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.EventCaller;
import com.prisarel.cosmetics.api.events.CosmeticPreEquipEvent;
import com.prisarel.cosmetics.inventory.colorselection.ColorUtils;
import com.prisarel.cosmetics.utils.Utils;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmeticItem {

    private final CosmeticType cosmeticType;
    private final String cosmeticName;
    @NotNull
    private final String permission;
    private final boolean paintable;
    private final List<String> commandsOnEquip, commandsOnUnequip;
    private final Color defaultColor;
    private final ItemStack cosmeticItem, unlockedItem, lockedItem;


    public CosmeticItem(String cosmeticName, CosmeticType cosmeticType, @NotNull String permission, ItemStack cosmeticItem, ItemStack unlockedItem, ItemStack lockedItem, boolean paintable, List<String> commandsOnEquip, List<String> commandsOnUnequip, Color defaultColor) {
        this.cosmeticName = cosmeticName;
        this.cosmeticType = cosmeticType;
        this.permission = permission;
        this.cosmeticItem = cosmeticItem;
        this.unlockedItem = unlockedItem;
        this.lockedItem = lockedItem;
        this.paintable = paintable;
        this.commandsOnEquip = commandsOnEquip;
        this.commandsOnUnequip = commandsOnUnequip;
        this.defaultColor = defaultColor;
    }

    public CosmeticType getCosmeticType() {
        return cosmeticType;
    }

    public String getCosmeticName() {
        return cosmeticName;
    }

    @NotNull
    public String getPermission() {
        return permission;
    }

    public ItemStack getCosmeticItem() {
        // The first clone is replaced by a dyed copy of a fresh clone when a default color
        // applies; otherwise the plain clone is returned. The unlocked and locked getters follow
        // the same rule.
        ItemStack itemStack = this.cosmeticItem.clone();
        if(isPaintable() && this.defaultColor != null){
            itemStack = ColorUtils.createItem(this.getDefaultColor(), this.cosmeticItem.clone());
        }
        return itemStack;
    }

    public ItemStack getUnlockedItem() {
        ItemStack itemStack = this.unlockedItem.clone();
        if(isPaintable() && this.defaultColor != null){
            itemStack = ColorUtils.createItem(this.getDefaultColor(), this.unlockedItem.clone());
        }
        return itemStack;
    }

    public ItemStack getLockedItem() {
        ItemStack itemStack = this.lockedItem.clone();
        if(isPaintable() && this.defaultColor != null){
            itemStack = ColorUtils.createItem(this.getDefaultColor(), this.lockedItem.clone());
        }
        return itemStack;
    }

    public ItemStack getItemState(Player player){
        // Players who have the permission see the unlocked item, and all others see the locked
        // item, both dyed the same way.
        return player.hasPermission(this.getPermission()) ? this.getUnlockedItem() : this.getLockedItem();
    }

    public boolean isPaintable() {
        // A paintable flag is ignored unless the worn item has leather armor meta, so a paintable
        // cosmetic on a non-leather item is never dyed.
        return this.cosmeticItem.getItemMeta() != null && this.paintable && this.cosmeticItem.getItemMeta() instanceof LeatherArmorMeta;
    }

    public List<String> getCommandsOnEquip() {
        return commandsOnEquip;
    }

    public List<String> getCommandsOnUnequip() {
        return commandsOnUnequip;
    }

    public Color getDefaultColor() {
        return defaultColor;
    }

    public ItemStack getCosmeticStack(@Nullable Color color){
        ItemStack itemStack = this.cosmeticItem.clone();
        // An explicit color wins over the default. With a default of red and a color of blue, the
        // result is blue; with a null color it is red; with neither, it is an undyed clone. If the
        // item is not paintable, the colors are ignored.
        if(isPaintable()){
            if(this.defaultColor != null){
                itemStack = ColorUtils.createItem(this.getDefaultColor(), this.cosmeticItem.clone());
            }
            if(color != null){
                itemStack = ColorUtils.createItem(color, this.cosmeticItem.clone());
            }
        }
        return itemStack;
    }

    public void equipCosmetic(CosmeticPlayer cosmeticPlayer, @Nullable Color color) {
        final Player player = cosmeticPlayer.getPlayer();

        CosmeticPreEquipEvent event = EventCaller.callPreEquipEvent(player, this);
        // A cancelled pre-equip event stops everything: nothing is saved, nothing is equipped, and
        // no equip event fires.
        if(event.isCancelled()) return;

        // Check if this cosmetic is backpack or not
        if(this.cosmeticType == CosmeticType.BACKPACK){
            // Check if player is wearing backpack
            if(CosmeticWrapper.backpack().isWearingCosmetic(player)){
                // The current backpack is taken off without persisting, and the new one is
                // recorded right after.
                Utils.unequipBackpack(cosmeticPlayer, false);
            }
            // Save backpack data | Backpack, Backpack color
            cosmeticPlayer.setBackpack(this);
            // The color is stored as given, including null, and equip reads it back from the
            // player record.
            cosmeticPlayer.setBackpackColor(color);
            // Equip backpack
            CosmeticWrapper.backpack().equip(player, null, this, cosmeticPlayer.getBackpackColor());
        }
        // Check if this cosmetic is helmet
        if(this.cosmeticType == CosmeticType.HELMET){
            // The worn helmet is removed first, as the backpack is above
            if(CosmeticWrapper.hat().isWearingCosmetic(player)){
                // The current helmet is taken off without persisting, and the new one is recorded
                // right after.
                Utils.unequipHelmet(cosmeticPlayer, false);
            }
            // Save hat data | Hat, Hat color
            cosmeticPlayer.setHelmet(this);
            // The color is stored as given, including null, and equip reads it back from the
            // player record.
            cosmeticPlayer.setHelmetColor(color);
            // Equip helmet
            CosmeticWrapper.hat().equip(player, null, this, cosmeticPlayer.getHelmetColor());
        }
        // Call equip event
        EventCaller.callEquipEvent(player, this);
    }

}
