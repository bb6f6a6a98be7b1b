/*
 * Turns a dispenser fitting armour onto a player into the same ArmorEquipEvent the click listener
 * fires, so helmet handling has one event to watch.
 */
package com.prisarel.cosmetics.utils.armorevents;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseArmorEvent;

/**
 * Fires ArmorEquipEvent when a dispenser puts armour on a player.
 */
public class DispenserArmorListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onDispenseArmor(BlockDispenseArmorEvent event) {
        // Other targets are ignored, and with ignoreCancelled a cancelled dispense never gets
        // here.
        if (event.getTargetEntity() instanceof Player player) {
            Bukkit.getPluginManager().callEvent(new ArmorEquipEvent(player));
        }
    }

}
