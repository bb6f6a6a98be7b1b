package com.prisarel.cosmetics;

import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.cosmetics.managers.DataManager;
import com.prisarel.cosmetics.utils.Utils;

import me.aglerr.mclibs.libs.Executor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

/**
 * Runs on the main thread every tick (delay 0, period 1). Conditions are checked in priority
 * order. The first match unequips and continues, so a removed cosmetic is never re-equipped in the
 * same tick.
 */
public class CosmeticTask {

	private final DataManager dataManager;

	public CosmeticTask(DataManager dataManager) {
		this.dataManager = dataManager;
	}
	
	protected void startTask(){

		// Start the tick task for every 1 tick
		Executor.syncTimer(0, 1, () -> {
			
			for(Player player : Bukkit.getOnlinePlayers()) {

				// Players without data get an entry here, so the loop never works on a missing
				// record.
				CosmeticPlayer cosmeticPlayer = this.dataManager.getOrCreatePlayerData(player);

				Material type = player.getLocation().getBlock().getType();

				// Check the player first if they are on the nether portal
				if(type == Material.NETHER_PORTAL) {
					Utils.unequipBackpack(cosmeticPlayer, true);
					continue;
				}

				// Check if player is wearing Elytra
				if(ConfigValue.ELYTRA_UNEQUIP && Utils.isWearingElytra(player)) {
					Utils.unequipBackpack(cosmeticPlayer, true);
					continue;
				}

				// Check if player is holding trident
				if(ConfigValue.TRIDENT_UNEQUIP && Utils.isHoldingTrident(player)) {
					Utils.unequipBackpack(cosmeticPlayer, true);
					continue;
				}

				// Check if player is still in water
				if(ConfigValue.WATER_UNEQUIP && player.isInWater()) {
					Utils.unequipBackpack(cosmeticPlayer, true);
					continue;
				}
				
				// Check if player has invisibility and wearing the cosmetic
				if(player.hasPotionEffect(PotionEffectType.INVISIBILITY) && (CosmeticWrapper.backpack().isWearingCosmetic(player) || CosmeticWrapper.hat().isWearingCosmetic(player))) {
					Utils.unequipHelmet(cosmeticPlayer, true);
					Utils.unequipBackpack(cosmeticPlayer, true);
					continue;
				}
				
				// Check if player was in the spectator mode and remove cosmetic
				if(player.getGameMode() == GameMode.SPECTATOR && (CosmeticWrapper.backpack().isWearingCosmetic(player) || CosmeticWrapper.hat().isWearingCosmetic(player))) {
					Utils.unequipHelmet(cosmeticPlayer, true);
					Utils.unequipBackpack(cosmeticPlayer, true);
					continue;
				}

				// check if the world player in is blacklisted or not
				if(Utils.isInBlacklistedWorld(player)){
					Utils.unequipBackpack(cosmeticPlayer, true);
					Utils.unequipHelmet(cosmeticPlayer, true);
					continue;
				}

				// Check if player is looking down
				if(player.getLocation().getPitch() >= 60.0F && ConfigValue.LOOKING_DOWN_REMOVE){
					Utils.unequipBackpack(cosmeticPlayer, true);
					cosmeticPlayer.wasLookingDown = true;
					continue;
				}else if(cosmeticPlayer.wasLookingDown){
					cosmeticPlayer.wasLookingDown = false;
				}

				// Remove cosmetic when a player in the wardrobe
				if(CosmeticWrapper.wardrobe().isInWardrobe(player)) {
					Utils.unequipBackpack(cosmeticPlayer, true);
					Utils.unequipHelmet(cosmeticPlayer, true);
					continue;
				}
				
				// Check if player has a backpack that is not worn yet
				else if(cosmeticPlayer.getBackpack() != null && 
						!CosmeticWrapper.backpack().isWearingCosmetic(player) && 
						!cosmeticPlayer.isTpDelay() && 
						player.getGameMode() != GameMode.SPECTATOR &&
						!player.hasPotionEffect(PotionEffectType.INVISIBILITY) &&
						!Utils.isInBlacklistedWorld(player)) {

					// Re-equip the cosmetic
					Utils.equipBackpack(cosmeticPlayer);

				}

				// Check if player has a helmet that is not worn yet, and is not in teleport delay.
				// If they still in, cancel the equiping.
				if(cosmeticPlayer.getHelmet() != null && 
						!CosmeticWrapper.hat().isWearingCosmetic(player) &&
						!cosmeticPlayer.isTpDelay() && 
						player.getGameMode() != GameMode.SPECTATOR &&
						!player.hasPotionEffect(PotionEffectType.INVISIBILITY) &&
						!Utils.isInBlacklistedWorld(player)) {

					// Re-equip the cosmetic
					Utils.equipHelmet(cosmeticPlayer);
					
				}
				
			}
			
			// Runs after the player loop, so it sees this tick's equip changes.
			CosmeticWrapper.backpack().tickTask();

			// Only tick the helmet when helmet issues are not enabled in the config
			if(!ConfigValue.HELMET_ISSUES)
				CosmeticWrapper.hat().tickTask();
			
		});
		
	}
	
}
