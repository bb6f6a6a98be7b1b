/*
 * Shows a player a helmet cosmetic by sending equipment packets that replace their head slot on
 * clients, while their real inventory stays as it is. One entry per wearer stores the real helmet,
 * the cosmetic, its colour and the players already sent it. The tick task calls equip with a null
 * target for every wearer, which resends the cosmetic and refreshes the stored real helmet.
 * unEquip sends the real helmet back to one viewer or, with a null target, to all and removes the
 * entry. Join and quit hooks keep the shown sets in step with who is online.
 */
package com.prisarel.cosmetics.v1_16_r3;

import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.NMSCosmetic;
import com.prisarel.cosmetics.v1_16_r3.utils.NMSUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.v1_16_R3.EntityPlayer;
import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.ItemStack;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class HelmetImpl extends NMSUtils implements NMSCosmetic {

    /**
     * Keyed by the wearing entity; an entry's presence is what isWearingCosmetic reports.
     */
    private final Map<Entity, NMSHelmet> dataMap = new HashMap<>();

    @Override
    public void equip(Entity player, Player target, CosmeticItem cosmeticItem, Color color) {
        // Only players have a CraftPlayer handle and equipment slots to read, so other entities
        // are ignored.
        if(player.getType() != EntityType.PLAYER) return;
        // Get the NMS player
        EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
        // Get the helmet itemstack from NMS
        ItemStack defaultHelmet = craftPlayer.getEquipment(EnumItemSlot.HEAD);
        // The wearer's real head item is wrapped as a single HEAD entry, in the same shape as the
        // packet equipment list.
        List<Pair<EnumItemSlot, ItemStack>> defaultEquipment = Collections.singletonList(new Pair<>(
                EnumItemSlot.HEAD, defaultHelmet));

        // The real helmet is stored again on every call (the tick task calls this after each
        // change), so unEquip sends back the helmet worn now, not the one worn at the first equip.
        NMSHelmet data = this.dataMap.get(player);
        // The item and colour are stored only when the entry is first created. Later calls keep
        // the stored pair, although the packet below is built from the arguments passed in.
        if(data == null) {
            data = new NMSHelmet(defaultEquipment, cosmeticItem, color);
            // Add the data to map
            this.dataMap.put(player, data);
        }
        data.setDefaultEquipment(defaultEquipment);
        // Player already wearing it, stop here
        if(data.isCosmeticShownTo(target)) {
            return;
        }
        List<Pair<EnumItemSlot, ItemStack>> modifiedEquipment = Collections.singletonList(new Pair<>(
                EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(cosmeticItem.getCosmeticStack(color))));
        // The packet carries the wearer's own entity id, so clients draw the cosmetic in that
        // player's head slot. The Bukkit stack is converted to an NMS copy first.
        sendEquipmentPacket(craftPlayer.getId(), modifiedEquipment, target);
        // Add the player to data
        if(target == null) {
            // With a null target, every player online at this moment is recorded as having seen
            // the cosmetic.
            data.addPlayers();
        } else {
            data.addPlayer(target);
        }
    }

    @Override
    public void unEquip(Entity player, Player target) {
        // A player with no entry has nothing to restore, so no packet is sent.
        if(!this.dataMap.containsKey(player)) return;

        net.minecraft.server.v1_16_R3.Entity entity = ((CraftEntity) player).getHandle();

        // As with the backpack, a null target removes the entry; a single target only leaves the
        // shown set, and the other viewers keep the cosmetic. Clients are sent the real helmet.
        NMSHelmet data;
        if(target == null) {
            data = this.dataMap.remove(player);
        } else {
            data = this.dataMap.get(player);
            data.removePlayer(target);
        }
        // This sends the real helmet stored by the latest equip call, to the single target or,
        // when the target is null, as broadcast by sendEquipmentPacket.
        sendEquipmentPacket(entity.getId(), data.getDefaultEquipment(), target);
    }

    @Override
    public boolean isWearingCosmetic(Entity player) {
        return this.dataMap.containsKey(player);
    }

    @Override
    public void handlePlayerJoin(Player target) {
        // The player who just joined is in no shown set yet, so each wearer's cosmetic is sent to
        // them.
        this.dataMap.forEach((player, data) -> equip(player, target, data.getCosmeticItem(), data.getColor()));
    }

    @Override
    public void handlePlayerQuit(Player target) {
        // The quitting player's own entry is removed and their real helmet is sent out; then they
        // are dropped as a viewer of every other wearer's helmet.
        unEquip(target, null);
        this.dataMap.values().forEach(data -> data.removePlayer(target));
    }

    @Override
    public void tickTask() {
        // Put on the equipment for the player again
        this.dataMap.forEach((player, data) -> {
            if(player instanceof Player) {
                // This reapplies the cosmetic with the stored item and colour each tick, which
                // also overwrites the real helmet kept for unEquip.
                equip(player, null, data.getCosmeticItem(), data.getColor());
            }
        });
    }

    @Override
    public void mount(Entity player, Player target) {}

    public class NMSHelmet {

        /**
         * This field is not final because every equip call replaces it with the wearer's current
         * real helmet.
         */
        private List<Pair<EnumItemSlot, ItemStack>> defaultEquipment;
        private final CosmeticItem cosmeticItem;
        private final Color color;
        /**
         * Holds the players who have been sent the cosmetic; addPlayer and removePlayer ignore
         * null, so null is never stored.
         */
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

        public void setDefaultEquipment(List<Pair<EnumItemSlot, ItemStack>> defaultEquipment) {
            this.defaultEquipment = defaultEquipment;
        }

        public CosmeticItem getCosmeticItem() {
            return cosmeticItem;
        }

        public Color getColor() {
            return color;
        }

        public boolean isCosmeticShownTo(Player player) {
            return this.shown.contains(player);
        }

        public void addPlayer(Player player) {
            if(player != null) {
                this.shown.add(player);
            }
        }

        /**
         * This records a snapshot of the players online when it is called; players who join later
         * are added through handlePlayerJoin.
         */
        public void addPlayers() {
            this.shown.addAll(Bukkit.getOnlinePlayers());
        }

        public void removePlayer(Player player) {
            if(player != null) {
                this.shown.remove(player);
            }
        }

    }

}
