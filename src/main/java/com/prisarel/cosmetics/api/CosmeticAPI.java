/*
 * Thin facade for other plugins. Each method forwards to the plugin's data manager, its cosmetic
 * manager, the Utils unequip helpers, or the backpack and hat handlers from CosmeticWrapper. The
 * only state is the plugin reference passed to the constructor.
 */
package com.prisarel.cosmetics.api;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.utils.Utils;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * API class for CosmeticPlugin.
 *
 */

@SuppressWarnings("unused")
public class CosmeticAPI {

    private final CosmeticPlugin plugin;

    public CosmeticAPI(CosmeticPlugin plugin) {
        this.plugin = plugin;
    }

    @NotNull
    public CosmeticPlayer getPlayer(Player player){
        // Creates the player's data record on first request, so the result is never null, as the
        // annotation promises.
        return this.plugin.getDataManager().getOrCreatePlayerData(player);
    }

    @Nullable
    public CosmeticItem getCosmeticByName(String cosmetic){
        // Returns null when no loaded cosmetic has this name, so callers must check before
        // equipping.
        return this.plugin.getCosmeticManager().getCosmeticByName(cosmetic);
    }

    public void unequipCosmeticByType(CosmeticPlayer cosmeticPlayer, CosmeticItem cosmeticItem, boolean persist){
        // The persist flag is passed through unchanged; equipCosmetic passes false when it swaps
        // cosmetics.
        Utils.unequipCosmeticsByType(cosmeticPlayer, cosmeticItem, persist);
    }

    public void unequipBackpack(CosmeticPlayer cosmeticPlayer, boolean persist){
        Utils.unequipBackpack(cosmeticPlayer, persist);
    }

    public void unequipHelmet(CosmeticPlayer cosmeticPlayer, boolean persist){
        Utils.unequipHelmet(cosmeticPlayer, persist);
    }

    public boolean isWearingBackpack(Player player){
        return CosmeticWrapper.backpack().isWearingCosmetic(player);
    }

    public boolean isWearingHelmet(Player player){
        return CosmeticWrapper.hat().isWearingCosmetic(player);
    }

}
