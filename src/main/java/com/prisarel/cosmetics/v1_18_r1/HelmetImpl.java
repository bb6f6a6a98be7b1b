/*
 * Makes other clients see a cosmetic item in a player's equipment slot by sending equipment
 * packets, without touching the real inventory. dataMap maps each wearer to an NMSHelmet, which
 * keeps the item actually in that slot together with the cosmetic item, color and shown set. equip
 * sends the cosmetic and refreshes the stored real item, and unEquip sends the stored item back.
 * Each tickTask call runs equip with a null target for every player entry. handlePlayerJoin and
 * handlePlayerQuit keep the shown sets in step with who is online.
 */
package com.prisarel.cosmetics.v1_18_r1;

import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.NMSCosmetic;
import com.prisarel.cosmetics.v1_18_r1.utils.NMSUtils;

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
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class HelmetImpl extends NMSUtils implements NMSCosmetic {

    private final Map<Entity, NMSHelmet> dataMap = new HashMap<>();

    @Override
    public void equip(Entity player, Player target, CosmeticItem cosmeticItem, Color color) {
        // Non-player entities return at once, so only players ever gain an entry, and the later
        // CraftPlayer cast cannot fail on them.
        if (player.getType() != EntityType.PLAYER) return;
        EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
        // This helmet is stored again on every call (the tick task calls this after each change),
        // so unEquip restores the helmet worn now.
        ItemStack defaultHelmet = craftPlayer.b(EnumItemSlot.f);
        List<Pair<EnumItemSlot, ItemStack>> defaultEquipment = Collections.singletonList(new Pair<>(EnumItemSlot.f, defaultHelmet));

        // Checking cosmetic
        NMSHelmet data = this.dataMap.get(player);
        if (data == null) {
            data = new NMSHelmet(defaultEquipment, cosmeticItem, color);
            this.dataMap.put(player, data);
        }
        // The stored item is replaced even when the entry already existed and before the shown
        // check, so it is refreshed on calls that send nothing.
        data.setDefaultEquipment(defaultEquipment);
        // Check whether cosmetic is already shown to player
        if (data.isCosmeticShownTo(target)) return;

        // Prepare equipment
        List<Pair<EnumItemSlot, ItemStack>> modifiedEquipment = Collections.singletonList(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(cosmeticItem.getCosmeticStack(color))));
        // The id comes from the player handle's ae(), the same method unEquip uses on the entity
        // handle.
        this.sendEquipmentPacket(craftPlayer.ae(), modifiedEquipment, target);
        if (target == null) {
            data.addPlayers();
        } else {
            data.addPlayer(target);
        }
    }

    /**
     * This sends the stored helmet to target, or to everyone when target is null. Only a null
     * target removes the entry; a single target is taken out of the shown set, as with the
     * backpack.
     */
    @Override
    public void unEquip(Entity player, Player target) {
        if (!this.dataMap.containsKey(player)) return;
        NMSHelmet data;
        if (target == null) {
            // No server entity exists for a helmet, so dropping the entry is all the cleanup there
            // is.
            data = this.dataMap.remove(player);
        } else {
            data = this.dataMap.get(player);
            data.removePlayer(target);
        }
        net.minecraft.world.entity.Entity craftEntity = ((CraftEntity) player).getHandle();
        this.sendEquipmentPacket(craftEntity.ae(), data.getDefaultEquipment(), target);
    }

    @Override
    public boolean isWearingCosmetic(Entity player) {
        return this.dataMap.containsKey(player);
    }

    @Override
    public void handlePlayerJoin(Player target) {
        // The joiner gets the cosmetic for each wearer, and the stored item and color are reused.
        this.dataMap.forEach((player, data) -> this.equip(player, target, data.getCosmeticItem(), data.getColor()));
    }

    @Override
    public void handlePlayerQuit(Player target) {
        // The quitter's cosmetic is reverted for everyone, then the quitter is dropped from every
        // shown set.
        this.unEquip(target, null);
        this.dataMap.values().forEach(data -> data.removePlayer(target));
    }

    @Override
    public void tickTask() {
        // A null target broadcasts on every call. Combined with the refresh in equip, this makes a
        // later unEquip restore whatever the player wore most recently.
        this.dataMap.forEach((player, data) -> {
            if (player instanceof Player)
                this.equip(player, null, data.getCosmeticItem(), data.getColor());
        });
    }

    @Override
    public void mount(Entity player, Player target) {

    }

    /**
     * Holds the state of one wearer. defaultEquipment is the only mutable field because equip
     * rewrites it on each call; the item and color stay fixed from the first equip.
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
            if (player != null)
                this.shown.add(player);
        }

        public void addPlayers() {
            this.shown.addAll(Bukkit.getOnlinePlayers());
        }

        public void removePlayer(Player player) {
            if (player != null)
                this.shown.remove(player);
        }

    }

}
