package com.prisarel.cosmetics.v1_16_r3;

import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.NMSCosmetic;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.v1_16_r3.utils.NMSUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.v1_16_R3.EntityArmorStand;
import net.minecraft.server.v1_16_R3.EntityTypes;
import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.ItemStack;
import net.minecraft.server.v1_16_R3.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Shows a backpack as an armor stand that exists only in packets and rides the wearer. dataMap
 * holds one entry per wearer, and each entry records which viewers have been sent the stand.
 */
public class BackpackImpl extends NMSUtils implements NMSCosmetic {

    private final Map<Entity, NMSBackpack> dataMap = new HashMap<>();

    @Override
    public void equip(Entity player, Player target, CosmeticItem cosmeticItem, Color color) {
        // Create armor stand value
        WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
        // The stand is described to clients only through the packets below and is not added to the
        // world here. When an entry already exists, the stored stand is reused and its id is what
        // the packets carry.
        EntityArmorStand stand = new EntityArmorStand(
                EntityTypes.ARMOR_STAND,
                worldServer);
        stand.setLocation(player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ(), 0.0F, 0.0F);
        stand.setBasePlate(true);
        stand.setInvisible(true);
        // A marker stand has no hitbox, so it does not block clicks or movement around the wearer.
        stand.setMarker(true);
        stand.setInvulnerable(true);
        stand.setSilent(true);
        stand.collides = false;

        NMSBackpack data = this.dataMap.get(player);
        if(data == null) {
            data = new NMSBackpack(stand, cosmeticItem, color);
            // Add the data to map
            this.dataMap.put(player, data);
        }
        // Player is already wearing it, no need to send to the player again
        if(data.isCosmeticShownTo(target)) {
            return;
        }
        // Send spawn entity packet
        sendSpawnEntityLivingPacket(data.getStand(), target);
        // Send metadata packet
        sendMetadataPacket(data.getStandId(), stand.getDataWatcher(), target);
        // Send equipment packet
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Collections.singletonList(new Pair<>(
                EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(cosmeticItem.getCosmeticStack(color))));
        sendEquipmentPacket(data.getStandId(), equipmentList, target);
        // Send the mount packet
        sendMountPacket((Player) player, data.getStandId(), target);
        // Add the player to data
        if(target == null) {
            data.addPlayers();
        } else {
            data.addPlayer(target);
        }
    }

    @Override
    public void unEquip(Entity player, Player target) {
        // Does nothing for an entity without a backpack.
        if(!this.dataMap.containsKey(player)) return;
        NMSBackpack data;
        // The target to send the unequip packet is null so it's going to destroy for all players
        if(target == null) {
            // Remove the data from map and stop the player from riding the stand
            data = this.dataMap.remove(player);
            data.getStand().stopRiding();
        } else {
            // The target is not null so it's going to destroy only for the specified player
            data = this.dataMap.get(player);
            // Remove the player from shown players
            data.removePlayer(target);
        }
        // Send destroy entity packet
        sendDestroyPacket(data.getStandId(), target);
    }

    @Override
    public boolean isWearingCosmetic(Entity player) {
        return this.dataMap.containsKey(player);
    }

    /**
     * equip skips wearers the joining player already sees. Entries are only read here, so the
     * iteration is not disturbed.
     */
    @Override
    public void handlePlayerJoin(Player target) {
        // Show the players backpack to the player who just joined the game
        this.dataMap.forEach((player, data) -> equip(player, target, data.getCosmeticItem(), data.getColor()));
    }

    /**
     * Removes the quitting player's own backpack: the entry is dropped and the stand is destroyed
     * for everyone. The quitter is then dropped as a viewer of every other backpack.
     */
    @Override
    public void handlePlayerQuit(Player target) {
        // Hide the player from everyone
        unEquip(target, null);
        this.dataMap.values().forEach(data -> data.removePlayer(target));
    }

    /**
     * For each wearer, this brings viewers in line with the tracking range. It then broadcasts
     * look, rotation and mount on every call so the stand follows the wearer's yaw and pitch.
     */
    @Override
    public void tickTask() {
        // Update the movement of the backpack
        this.dataMap.forEach((player, data) -> {
            // getNearbyEntities takes half-extents, so a range of 32 checks a 64-block box centred
            // on the wearer.
            int range = ConfigValue.TRACKING_RANGE;
            List<Entity> nearbyEntities = player.getNearbyEntities(range, range, range);
            // The wearer is excluded by comparing names.
            for(Player online : Bukkit.getOnlinePlayers()) {
                // We don't need to show the backpack to the player wearing it
                if(!online.getName().equals(player.getName())) {

                    // If a player that previously got the backpack but not found it on nearbyEntities, it's going to remove it
                    if(!nearbyEntities.contains(online) && data.isCosmeticShownTo(online)) {
                        // A non-null target keeps the map entry, so this call does not change
                        // dataMap while forEach runs over it. A null target here would remove the
                        // entry mid-iteration and throw ConcurrentModificationException.
                        unEquip(player, online);
                        continue;
                    }

                    // If the player is nearby and has not seen the backpack yet
                    if(nearbyEntities.contains(online) && !data.isCosmeticShownTo(online)) {
                        // Show the player the backpack
                        equip(player, online, data.getCosmeticItem(), data.getColor());
                    }
                }
            }
            // Send the look packet
            sendLookPacket(data.getStandId(), player.getLocation().getYaw(), player.getLocation().getPitch(), null);
            // Send rotation packet
            sendRotationPacket(data.getStand(), player.getLocation().getYaw(), null);
            // Send the mount packet
            sendMountPacket((Player) player, data.getStandId(), null);
        });
    }

    @Override
    public void mount(Entity player, Player target) {
        // There is nothing to remount when the entity wears no backpack.
        if(!isWearingCosmetic(player)) return;
        NMSBackpack data = this.dataMap.get(player);
        // Mount / Update the mount for every player, if the target is null
        sendMountPacket((Player) player, data.getStandId(), target);
    }

    /**
     * shown never contains null. addPlayers records everyone online at that moment.
     */
    public class NMSBackpack {

        private final EntityArmorStand stand;
        private final CosmeticItem cosmeticItem;
        private final Color color;
        private final Set<Player> shown;

        public NMSBackpack(EntityArmorStand stand, CosmeticItem cosmeticItem, Color color) {
            this.stand = stand;
            this.cosmeticItem = cosmeticItem;
            this.color = color;
            this.shown = new HashSet<>();
        }

        public int getStandId() {
            return this.stand.getId();
        }

        public EntityArmorStand getStand() {
            return stand;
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
