/*
 * Shows a helmet cosmetic by sending clients an equipment packet that puts the cosmetic item in
 * slot f of the wearer's own entity, with no extra entity. Each NMSHelmet keeps the wearer's real
 * slot f item to restore on unEquip, along with the set of players already sent the cosmetic.
 * tickTask calls equip with a null target every tick, which refreshes the stored real item and
 * rebroadcasts the cosmetic. The join and quit handlers add or clear viewers.
 */
package com.prisarel.cosmetics.v1_17_r1;

import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.NMSCosmetic;
import com.prisarel.cosmetics.v1_17_r1.utils.NMSUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class HelmetImpl extends NMSUtils implements NMSCosmetic {


    private final Map<org.bukkit.entity.Entity, NMSHelmet> dataMap;

    public HelmetImpl() {
        this.dataMap = new HashMap<>();
    }

    @Override
    public void equip(org.bukkit.entity.Entity player, Player target, CosmeticItem cosmeticItem, Color color) {
        // Non-player entities are ignored, because the real helmet is read through the player
        // handle.
        if(player.getType() != EntityType.PLAYER)
            return;
        EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();

        // get default armor stuff
        ItemStack defaultHelmet = craftPlayer.getEquipment(EnumItemSlot.f);
        // Every call stores this helmet again (the tick task calls this after each change), so
        // unEquip restores the helmet worn now.
        List<Pair<EnumItemSlot, ItemStack>> defaultEquipment = Collections.singletonList(
                new Pair<>(EnumItemSlot.f, defaultHelmet)
        );
        // create helmet data
        NMSHelmet data = this.dataMap.get(player);
        if(data == null){
            data = new NMSHelmet(defaultEquipment, cosmeticItem, color);
            this.dataMap.put(player, data);
        }
        // Runs before the shown check, so the stored item is refreshed even when nothing is sent.
        data.setDefaultEquipment(defaultEquipment);
        // check if is perma showed to target or not, if it IS then skip the code
        if(data.isCosmeticShownTo(target))
            return;
        // create equipment list
        List<Pair<EnumItemSlot, ItemStack>> modifiedEquipment = Collections.singletonList(
                // head
                new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(cosmeticItem.getCosmeticStack(color)))
        );
        // send packet
        this.sendEquipmentPacket(craftPlayer.getId(), modifiedEquipment, target);
        // A null target was a broadcast, so every online player is recorded. Null is never in the
        // shown set, so such calls always pass the check above and resend.
        if(target == null)
            data.addPlayers();
        else
            data.addPlayer(target);
    }

    @Override
    public void unEquip(org.bukkit.entity.Entity player, Player target) {
        // check if player has data or not
        if(!this.dataMap.containsKey(player))
            return;
        // get the entity
        net.minecraft.world.entity.Entity craftEntity = ((CraftEntity) player).getHandle();
        // A null target removes the entry. A single target is only taken out of the shown set, as
        // with the backpack, and the original helmet is resent only to that target.
        NMSHelmet data;
        // Removing the entry ends isWearingCosmetic for this wearer, so tickTask stops refreshing
        // it.
        if(target == null)
            data = this.dataMap.remove(player);
        else {
            data = this.dataMap.get(player);
            data.removePlayer(target);
        }
        // The stored real helmet is sent under the wearer's entity id, replacing the cosmetic on
        // the receiving clients.
        this.sendEquipmentPacket(craftEntity.getId(), data.getDefaultEquipment(), target);
    }

    @Override
    public boolean isWearingCosmetic(org.bukkit.entity.Entity player) {
        return this.dataMap.containsKey(player);
    }

    @Override
    public void handlePlayerJoin(Player target) {
        this.dataMap.forEach((player, data) -> {
            this.equip(player, target, data.getCosmeticItem(), data.getColor());
        });
    }

    @Override
    public void handlePlayerQuit(Player target) {
        // Removes the quitting player's own helmet entry and sends their real helmet to everyone
        // online. Then it drops them from the viewer sets of every other wearer.
        this.unEquip(target, null);
        this.dataMap.values().forEach(data -> data.removePlayer(target));
    }

    @Override
    public void tickTask() {
        this.dataMap.forEach((player, data) -> {
            // Only Player keys are refreshed. Each call re-reads the real helmet and rebroadcasts
            // the cosmetic to all online players.
            if(player instanceof Player)
                equip(player, null ,data.getCosmeticItem(), data.getColor());
        });
    }

    /**
     * Does nothing: the helmet is sent on the wearer's own entity, so there is no separate entity
     * to mount.
     */
    @Override
    public void mount(org.bukkit.entity.Entity player, Player target) {

    }

    /**
     * Per-wearer state. defaultEquipment is the only reassigned field and is replaced on every
     * equip call.
     */
    public class NMSHelmet {

        private List<Pair<EnumItemSlot, ItemStack>> defaultEquipment;
        private final CosmeticItem cosmeticItem;
        private final Color color;
        private final Set<Player> shown;

        public NMSHelmet(List<Pair<EnumItemSlot, ItemStack>> defaultEquipment, CosmeticItem cosmeticItem, Color color) {
            this.defaultEquipment = defaultEquipment;
            this.cosmeticItem = cosmeticItem;
            this.color = color;
            this.shown = new HashSet<>();
        }

        public List<Pair<EnumItemSlot, ItemStack>> getDefaultEquipment() {
            return defaultEquipment;
        }

        public void setDefaultEquipment(List<Pair<EnumItemSlot, ItemStack>> defaultEquipment){
            this.defaultEquipment = defaultEquipment;
        }

        public CosmeticItem getCosmeticItem() {
            return cosmeticItem;
        }

        public Color getColor() {
            return color;
        }

        public boolean isCosmeticShownTo(Player player){
            return this.shown.contains(player);
        }

        /**
         * Null targets are ignored here and in removePlayer, so callers can pass an optional
         * target straight through.
         */
        public void addPlayer(Player player){
            if(player == null)
                return;
            this.shown.add(player);
        }

        public void addPlayers(){
            this.shown.addAll(Bukkit.getOnlinePlayers());
        }

        public void removePlayer(Player player){
            if(player == null)
                return;
            this.shown.remove(player);
        }


    }
}
