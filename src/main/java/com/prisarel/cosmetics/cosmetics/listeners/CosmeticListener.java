/*
 * Bukkit handlers that take cosmetics off and put them back on around deaths, respawns, teleports,
 * sleeping, crawling and armour changes, and that run each cosmetic's configured console commands
 * on equip and unequip. Every handler that touches player state reaches it through
 * DataManager.getOrCreatePlayerData. The shared state is the CosmeticPlayer tpDelay flag: sleep
 * and crawl set it when they remove the backpack, and delayCosmeticEquip returns without equipping
 * while it is set. Respawn and teleport both go through delayCosmeticEquip.
 */
package com.prisarel.cosmetics.cosmetics.listeners;

import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.api.events.CosmeticEquipEvent;
import com.prisarel.cosmetics.api.events.CosmeticUnequipEvent;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.cosmetics.managers.DataManager;
import com.prisarel.cosmetics.utils.Utils;
import com.prisarel.cosmetics.utils.armorevents.ArmorEquipEvent;

import java.util.List;
import java.util.stream.Collectors;

import me.aglerr.mclibs.libs.Executor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityToggleSwimEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffectType;

public class CosmeticListener implements Listener {

    private final DataManager dataManager;

    public CosmeticListener(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event){
        Player player = event.getEntity();
        Utils.unequipBackpack(dataManager.getOrCreatePlayerData(player), true);
        Utils.unequipHelmet(dataManager.getOrCreatePlayerData(player), true);
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event){
        delayCosmeticEquip(event.getPlayer());
    }

    /**
     * MONITOR priority makes this run after every other listener has handled the teleport.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerTeleport(PlayerTeleportEvent event){
        delayCosmeticEquip(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerSleep(PlayerBedEnterEvent event){
        Player player = event.getPlayer();
        CosmeticPlayer cosmeticPlayer = this.dataManager.getOrCreatePlayerData(player);
        if(ConfigValue.SLEEP_UNEQUIP){
            // Only a successful bed entry while a backpack is worn sets the flag, so a failed
            // attempt leaves tpDelay unchanged and later re-equips are not blocked.
            if(event.getBedEnterResult() == PlayerBedEnterEvent.BedEnterResult.OK && CosmeticWrapper.backpack().isWearingCosmetic(player)){
                // Set tp delay
                cosmeticPlayer.setTpDelay(true);
                // Unequipping the backpacks
                Utils.unequipBackpack(cosmeticPlayer, true);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerWakeUp(PlayerBedLeaveEvent event){
        Player player = event.getPlayer();
        CosmeticPlayer cosmeticPlayer = this.dataManager.getOrCreatePlayerData(player);
        if(ConfigValue.SLEEP_UNEQUIP){
            if(!CosmeticWrapper.backpack().isWearingCosmetic(player)){
                // Clears the flag that onPlayerSleep set when it took the backpack off, so the
                // tick task, teleports and respawns equip again.
                cosmeticPlayer.setTpDelay(false);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerCrawl(EntityToggleSwimEvent event){
        if(!(event.getEntity() instanceof Player))
            return;
        Player player = (Player) event.getEntity();
        CosmeticPlayer cosmeticPlayer = this.dataManager.getOrCreatePlayerData(player);
        if(ConfigValue.CRAWL_UNEQUIP){
            // Toggles while in water are ignored, so real swimming never removes the backpack. Out
            // of water, player.isSwimming() true clears the flag; false sets it and takes the
            // backpack off, so delayCosmeticEquip will not put it back.
            if(!player.isInWater()){
                if(player.isSwimming()){
                    cosmeticPlayer.setTpDelay(false);
                } else {
                    cosmeticPlayer.setTpDelay(true);
                    Utils.unequipBackpack(cosmeticPlayer, true);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onArmorEquip(ArmorEquipEvent event){
        if(ConfigValue.HELMET_ISSUES){
            // Only with HELMET_ISSUES on, the hat tick task is re-run by a task scheduled with
            // delay 2, after this event has finished.
            Executor.syncLater(2L, () -> {
                CosmeticWrapper.hat().tickTask();
            });
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onHelmetClick(InventoryClickEvent event){
        Player player = (Player) event.getWhoClicked();
        // Only clicks on an armour slot by a player already wearing a hat cosmetic trigger the
        // same delayed hat tick as onArmorEquip.
        if(event.getSlotType() == InventoryType.SlotType.ARMOR && CosmeticWrapper.hat().isWearingCosmetic(player)){
            if(ConfigValue.HELMET_ISSUES){
                Executor.syncLater(2L, () -> {
                    CosmeticWrapper.hat().tickTask();
                });
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onCosmeticEquip(CosmeticEquipEvent event){
        CosmeticItem cosmeticItem = event.getCosmetic();
        Player player = event.getPlayer();

        // A null list runs nothing. Each command runs as the console with every {player} replaced
        // by the name, e.g. 'give {player} diamond 1' becomes 'give Steve diamond 1'.
        if(cosmeticItem.getCommandsOnEquip() == null)
            return;

        for(String command : cosmeticItem.getCommandsOnEquip()){
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", player.getName()));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onCosmeticUnequip(CosmeticUnequipEvent event){
        CosmeticItem cosmeticItem = event.getCosmetic();
        Player player = event.getPlayer();

        // Same as onCosmeticEquip, for the unequip command list.
        if(cosmeticItem.getCommandsOnUnequip() == null)
            return;

        for(String command : cosmeticItem.getCommandsOnUnequip()){
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", player.getName()));
        }
    }

    /**
     * The four checks run now, not when the task fires: tpDelay set, spectator mode, a potion
     * invisibility effect or a blacklisted world each cancel the equip. Otherwise the equip is
     * scheduled with delay ConfigValue.EQUIP_DELAY.
     */
    private void delayCosmeticEquip(Player player){
        CosmeticPlayer cosmeticPlayer = this.dataManager.getOrCreatePlayerData(player);

        if (cosmeticPlayer.isTpDelay()) {
            return;
        }

        if (player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }

        if (player.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
            return;
        }

        if (Utils.isInBlacklistedWorld(player)) {
            return;
        }

        Executor.syncLater(ConfigValue.EQUIP_DELAY, () -> {
            // The data is looked up again inside the task, so it acts on whatever DataManager
            // holds when the task runs.
            Utils.equipCosmetic(this.dataManager.getOrCreatePlayerData(player));

            int range = ConfigValue.TRACKING_RANGE;
            // Players inside a box reaching TRACKING_RANGE blocks along each axis; the moving
            // player is added after, since getNearbyEntities leaves out the entity it is called
            // on.
            List<Entity> nearbyEntities = player.getNearbyEntities(range, range, range).stream()
                .filter(entity -> entity instanceof Player)
                .collect(Collectors.toList());
            nearbyEntities.add(player);

            for (Entity entity : nearbyEntities) {
                if (entity instanceof Player) {
                    final CosmeticPlayer cosmeticNearby = this.dataManager.getOrCreatePlayerData((Player) entity);
                    // Each of these players gets tpDelay set and the backpack taken off; a second
                    // task with delay 5 clears only the flag and does not re-equip.
                    cosmeticNearby.setTpDelay(true);
                    Utils.unequipBackpack(cosmeticNearby, true);

                    Executor.syncLater(5L, () -> {
                        cosmeticNearby.setTpDelay(false);
                    });
                }
            }
        });
    }

}
