/*
 * Static helpers for players and their cosmetics: world-blacklist and server-version checks,
 * held-item and armour checks, logging, chat clearing and sounds. The equip and unequip helpers
 * read and write the backpack and helmet stored on a CosmeticPlayer and drive the backpack and hat
 * handlers from CosmeticWrapper. Unequipping with persist keeps the stored items, so the equip
 * helpers can show them again later.
 */
package com.prisarel.cosmetics.utils;

import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.EventCaller;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.api.cosmetics.CosmeticType;
import com.prisarel.cosmetics.configs.ConfigValue;

import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import me.aglerr.mclibs.xseries.XMaterial;
import me.aglerr.mclibs.xseries.XSound;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Utils {

    public static boolean isInBlacklistedWorld(Player player) {
        return ConfigValue.BLACKLISTED_WORLDS.contains(player.getWorld().getName());
    }

    public static void log(String... messages) {
        for(String message : messages) {
            Bukkit.getLogger().log(Level.INFO, message);
        }
    }

    /**
     * This is a plain substring test on the version text, so a version such as "1.17.1" passes
     * because it contains "1.17".
     */
    public static boolean isCompatible() {
        return Bukkit.getVersion().contains("1.16") ||
                Bukkit.getVersion().contains("1.17") ||
                Bukkit.getVersion().contains("1.18");
    }

    public static boolean isHoldingTrident(Player player) {
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        // Hand is not AIR and the type is TRIDENT
        if(mainHand.getType() != Material.AIR && mainHand.getType() == Material.TRIDENT) {
            return mainHand.containsEnchantment(Enchantment.RIPTIDE);
        }
        return false;
    }

    public static boolean isWearingElytra(Player player) {
        ItemStack chestplate = player.getInventory().getChestplate();
        // Don't have chestplate, return false
        if(chestplate == null) {
            return false;
        }
        return chestplate.getType() == XMaterial.ELYTRA.parseMaterial();
    }

    // Unequip a cosmetic by its type from a cosmetic player
    public static void unequipCosmeticsByType(CosmeticPlayer cosmeticPlayer, CosmeticItem cosmeticItem, boolean persist) {
        unequipCosmeticsByType(cosmeticPlayer, cosmeticItem.getCosmeticType(), persist);
    }

    public static void unequipCosmeticsByType(CosmeticPlayer cosmeticPlayer, CosmeticType type, boolean persist) {
        // Any type other than BACKPACK or HELMET falls through the switch and nothing is
        // unequipped.
        switch (type) {
            case BACKPACK -> unequipBackpack(cosmeticPlayer, persist);
            case HELMET -> unequipHelmet(cosmeticPlayer, persist);
        }
    }

    /**
     * With persist set, the stored backpack and colour are kept so equipCosmetic can put them back
     * later, and only what players see is removed; then a backpack that is not shown is left
     * alone. Otherwise the unequip event fires and the stand is removed for every viewer.
     */
    public static void unequipBackpack(CosmeticPlayer cosmeticPlayer, boolean persist) {
        Player player = cosmeticPlayer.getPlayer();
        CosmeticItem cosmeticItem = cosmeticPlayer.getBackpack();
        if(cosmeticItem == null || persist && !CosmeticWrapper.backpack().isWearingCosmetic(player)) return;

        if(!persist) {
            cosmeticPlayer.setBackpack(null);
            cosmeticPlayer.setBackpackColor(null);
        }
        // Call the unequip event
        EventCaller.callUnequipEvent(player, cosmeticItem);

        // Remove the backpack from player
        CosmeticWrapper.backpack().unEquip(player, null);
    }

    public static void unequipHelmet(CosmeticPlayer cosmeticPlayer, boolean persist) {
        Player player = cosmeticPlayer.getPlayer();
        CosmeticItem cosmeticItem = cosmeticPlayer.getHelmet();
        // The rule matches unequipBackpack, except the helmet is removed from clients before the
        // unequip event fires instead of after.
        if(cosmeticItem == null || persist && !CosmeticWrapper.hat().isWearingCosmetic(player)) return;

        if(!persist) {
            cosmeticPlayer.setHelmet(null);
            cosmeticPlayer.setHelmetColor(null);
        }

        // Unequip the helmet from player
        CosmeticWrapper.hat().unEquip(player, null);

        // Call the unequip event
        EventCaller.callUnequipEvent(player, cosmeticItem);
    }

    // Get cosmetic type, return BACKPACK when not found the cosmetic type
    public static CosmeticType getCosmeticType(String string) {
        // The match ignores case, so "helmet" gives HELMET. Null and any unknown text, such as
        // "CAPE", fall back to BACKPACK.
        if(string == null || string.equalsIgnoreCase("BACKPACK")) {
            return CosmeticType.BACKPACK;
        } else if(string.equalsIgnoreCase("HELMET")) {
            return CosmeticType.HELMET;
        }
        return CosmeticType.BACKPACK;
    }

    public static void equipHelmet(CosmeticPlayer cosmeticPlayer) {
        // This re-shows the stored helmet in its stored colour, which is what unequipping with
        // persist keeps. Nothing happens when no helmet is stored.
        if(cosmeticPlayer.getHelmet() != null) {
            cosmeticPlayer.getHelmet().equipCosmetic(cosmeticPlayer, cosmeticPlayer.getHelmetColor());
        }
    }

    public static void equipBackpack(CosmeticPlayer cosmeticPlayer) {
        if(cosmeticPlayer.getBackpack() != null) {
            cosmeticPlayer.getBackpack().equipCosmetic(cosmeticPlayer, cosmeticPlayer.getBackpackColor());
        }
    }

    // Equip ALL DAMN cosmetics
    public static void equipCosmetic(CosmeticPlayer cosmeticPlayer) {
        // The backpack is equipped first, then the helmet; each is skipped when none is stored.
        equipBackpack(cosmeticPlayer);
        equipHelmet(cosmeticPlayer);
    }

    public static void clearChat(Player player) {
        // One hundred empty messages push the earlier lines out of the visible chat.
        for(int i = 0; i < 100; i++) {
            player.sendMessage("");
        }
    }

    public static void playSound(Player player, String sound, float volume, float pitch) {
        // A sound name that XSound cannot match is skipped without any message.
        Optional<XSound> optional = XSound.matchXSound(sound);
        if(!optional.isPresent()){
            return;
        }
        player.playSound(player.getLocation(), optional.get().parseSound(), volume, pitch);
    }

    /**
     * The index is checked by trying it, so any index below zero or at or past the size gives
     * false. For example, a list of 3 with index 3 gives false.
     */
    public static boolean isValidIndex(List<String> messages, int index) {
        try {
            messages.get(index);
            return true;
        } catch (IndexOutOfBoundsException ex) {
            return false;
        }
    }

}
