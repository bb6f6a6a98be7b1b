/*
 * Fires the plugin's cosmetic events synchronously through Bukkit's plugin manager. The equip and
 * unequip callers get the same event object back after every listener has run, so they can read
 * any state listeners changed on it.
 */
package com.prisarel.cosmetics;

import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.events.CosmeticEquipEvent;
import com.prisarel.cosmetics.api.events.CosmeticPreEquipEvent;
import com.prisarel.cosmetics.api.events.CosmeticUnequipEvent;
import com.prisarel.cosmetics.api.events.PluginReloadEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class EventCaller {
	
	/**
	 * Fired before equipping; the returned event carries whatever listeners set on it.
	 */
	public static CosmeticPreEquipEvent callPreEquipEvent(Player player, CosmeticItem cosmetic){
		CosmeticPreEquipEvent preEquipEvent = new CosmeticPreEquipEvent(player, cosmetic);
		Bukkit.getPluginManager().callEvent(preEquipEvent);
		return preEquipEvent;
	}
	
	public static CosmeticEquipEvent callEquipEvent(Player player, CosmeticItem cosmetic){
		CosmeticEquipEvent equipEvent = new CosmeticEquipEvent(player, cosmetic);
		Bukkit.getPluginManager().callEvent(equipEvent);
		return equipEvent;
	}
	
	public static CosmeticUnequipEvent callUnequipEvent(Player player, CosmeticItem cosmetic){
		CosmeticUnequipEvent unequipEvent = new CosmeticUnequipEvent(player, cosmetic);
		Bukkit.getPluginManager().callEvent(unequipEvent);
		return unequipEvent;
	}
	
	/**
	 * Nothing is returned, because a reload has no event state for its caller to read back.
	 */
	public static void callReloadEvent() {
		Bukkit.getPluginManager().callEvent(new PluginReloadEvent());
	}

}
