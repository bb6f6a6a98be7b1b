package com.prisarel.cosmetics.v1_18_r2;

import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.NMSCosmetic;
import com.prisarel.cosmetics.v1_18_r2.utils.NMSUtils;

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
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Swaps one equipment slot of the wearer for viewers through packets only, and sends the recorded
 * item back on removal.
 */
public class HelmetImpl extends NMSUtils implements NMSCosmetic {

    private final Map<Entity, NMSHelmet> dataMap;

    public HelmetImpl() {
        this.dataMap = new HashMap<>();
    }

    @Override
    public void equip(Entity player, Player target, CosmeticItem cosmeticItem, Color color) {
        // Only players are handled; other entities get no entry and no packet.
        if (player.getType() != EntityType.PLAYER) {
            return;
        }
        // we can directly get the player
        EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
        // get the item stack on the player's head
        ItemStack defaultHelmet = craftPlayer.b(EnumItemSlot.f);
        // keep the original helmet so it can be restored later
        List<Pair<EnumItemSlot, ItemStack>> defaultEquipment = Collections.singletonList(
                new Pair<>(EnumItemSlot.f, defaultHelmet));
        // get data from data map
        NMSHelmet data = this.dataMap.get(player);
        // if data is null, then we create new instance for this
        if (data == null) {
            data = new NMSHelmet(defaultEquipment, cosmeticItem, color);
            this.dataMap.put(player, data);
        }
        // The item read above is stored on every call (the tick task calls this after each
        // change), so unEquip restores what is worn now, not what was worn at the first equip.
        data.setDefaultEquipment(defaultEquipment);
        // check if the current cosmetic is already shown to the target
        // if it's shown, we don't need to send the equipment packet again
        if (data.isCosmeticShownTo(target)) {
            return;
        }
        // equipment packet to make sure the player is wearing the correct cosmetic item
        List<Pair<EnumItemSlot, ItemStack>> modifiedEquipment = Collections.singletonList(
                new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(cosmeticItem.getCosmeticStack(color))));
        // A null target reaches this point every time, because shown never holds null.
        this.sendEquipmentPacket(craftPlayer.ae(), modifiedEquipment, target);
        // add to players, so we know which player has seen this helmet
        if (target == null) {
            data.addPlayers();
        } else {
            data.addPlayer(target);
        }
    }

    @Override
    public void unEquip(Entity player, Player target) {
        if (!this.dataMap.containsKey(player)) {
            return;
        }
        // if target is null, we remove the data from our data map. A single target is only taken
        // out of the shown set, as with the backpack, and only that target gets the restore packet.
        NMSHelmet data;
        if (target == null) {
            data = this.dataMap.remove(player);
        } else {
            data = this.dataMap.get(player);
            data.removePlayer(target);
        }
        // we need the craft entity to get the entity id
        net.minecraft.world.entity.Entity craftEntity = ((CraftEntity) player).getHandle();
        // send the original helmet back to the target
        this.sendEquipmentPacket(craftEntity.ae(), data.getDefaultEquipment(), target);
    }

    /**
     * Nothing is sent for helmets.
     */
    @Override
    public void mount(Entity player, Player target) {
    }

    @Override
    public boolean isWearingCosmetic(Entity player) {
        return this.dataMap.containsKey(player);
    }

    @Override
    public void handlePlayerJoin(Player target) {
        this.dataMap.forEach((player, data) -> this.equip(player, target, data.getCosmeticItem(), data.getColor()));
    }

    @Override
    public void handlePlayerQuit(Player target) {
        // Removes the quitter's own cosmetic and broadcasts the restore, then clears the quitter
        // from every shown set.
        this.unEquip(target, null);
        this.dataMap.values().forEach(data -> data.removePlayer(target));
    }

    @Override
    public void tickTask() {
        this.dataMap.forEach((player, data) -> {
            if (player instanceof Player) {
                // With a null target the equipment packet is broadcast to every online player on
                // every tick, since the shown check never matches null.
                this.equip(player, null, data.getCosmeticItem(), data.getColor());
            }
        });
    }

    /**
     * Per-wearer state. The cosmetic and color are fixed at creation.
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
            if (player != null) {
                this.shown.add(player);
            }
        }

        public void addPlayers() {
            this.shown.addAll(Bukkit.getOnlinePlayers());
        }

        public void removePlayer(Player player) {
            if (player != null) {
                this.shown.remove(player);
            }
        }
    }

}
