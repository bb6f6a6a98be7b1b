package com.prisarel.cosmetics.v1_18_r2;

import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.NMSCosmetic;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.v1_18_r2.utils.NMSUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.item.ItemStack;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * One armor stand per wearer, shown to viewers through packets, carrying the cosmetic and mounted
 * on the wearer.
 */
public class BackpackImpl extends NMSUtils implements NMSCosmetic {

    /**
     * Keyed by the wearing entity. The shown set inside each entry records which players already
     * got the spawn packets.
     */
    private final Map<Entity, NMSBackpack> dataMap;

    public BackpackImpl() {
        this.dataMap = new HashMap<>();
    }

    @Override
    public void equip(Entity player, Player target, CosmeticItem cosmeticItem, Color color) {
        // if the target is null, we use all online player as our target
        WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
        // stand setup
        EntityArmorStand stand = new EntityArmorStand(EntityTypes.c, worldServer);
        // A new stand is built on every call, but it is stored only when the wearer has no entry
        // yet. Later calls keep the first stand, item and color, while the equipment packet uses
        // this call's item and color.
        stand.a(player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ(), 0.0f, 0.0f);
        stand.r(false);
        stand.j(true);
        stand.t(true);
        stand.collides = false;
        // get data from data map
        NMSBackpack data = this.dataMap.get(player);
        // if data is null, then we create new instance for this
        if (data == null) {
            data = new NMSBackpack(stand, cosmeticItem, color);
            this.dataMap.put(player, data);
        }
        // check if the current cosmetic is already shown to the target
        // if it's shown, we don't need to send any packet to spawn the entity
        if (data.isCosmeticShownTo(target)) {
            return;
        }
        // equipment packet to make sure the stand is wearing the correct cosmetic item
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Collections.singletonList(
                new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(cosmeticItem.getCosmeticStack(color))));
        // packets, send to target
        this.sendSpawnEntityLivingPacket(data.getStand(), target);
        // These follow the spawn packet so they refer to an entity the client already has. The
        // metadata comes from this call's stand, the id from the stored one.
        this.sendMetadataPacket(data.getStandId(), stand.ai(), target);
        this.sendEquipmentPacket(data.getStandId(), equipmentList, target);
        // The cast fails for any wearer that is not a Player.
        this.sendMountPacket((Player) player, data.getStandId(), target);
        // add to players, so we know which player has seen this backpack
        if (target == null) {
            // Marks every online player as having seen it, the wearer included.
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
        // if target is null, we remove the data from our data map
        NMSBackpack data;
        // A null target drops the whole entry and broadcasts the destroy. A single target is only
        // taken out of the shown set, so tickTask can spawn the stand for them again once they are
        // in range.
        if (target == null) {
            data = this.dataMap.remove(player);
            // remove the stand as well
            data.getStand().bt();
        } else {
            data = this.dataMap.get(player);
            data.removePlayer(target);
        }
        // send destroy packet to target
        this.sendDestroyPacket(data.getStandId(), target);
    }

    @Override
    public void mount(Entity player, Player target) {
        if (!this.isWearingCosmetic(player)) {
            return;
        }
        NMSBackpack data = this.dataMap.get(player);
        this.sendMountPacket((Player) player, data.getStandId(), target);
    }

    @Override
    public boolean isWearingCosmetic(Entity player) {
        return this.dataMap.containsKey(player);
    }

    @Override
    public void handlePlayerJoin(Player target) {
        // equip skips wearers whose backpack is already shown to target.
        this.dataMap.forEach((player, data) -> this.equip(player, target, data.getCosmeticItem(), data.getColor()));
    }

    @Override
    public void handlePlayerQuit(Player target) {
        // The quitter's own backpack is removed and destroyed for everyone. The quitter then
        // leaves every other shown set, so a rejoin starts fresh.
        this.unEquip(target, null);
        this.dataMap.values().forEach(data -> data.removePlayer(target));
    }

    @Override
    public void tickTask() {
        this.dataMap.forEach((player, data) -> {
            // getNearbyEntities takes half-sizes of a box, so range 32 covers 32 blocks each way
            // on every axis, a 64-wide box rather than a sphere.
            int range = ConfigValue.TRACKING_RANGE;
            List<Entity> nearbyEntities = player.getNearbyEntities(range, range, range);
            for (Player online : Bukkit.getOnlinePlayers()) {
                // The wearer is matched by name, so it is never spawned or destroyed for itself
                // here.
                if (online.getName().equals(player.getName())) {
                    continue;
                }
                if (!nearbyEntities.contains(online) && data.isCosmeticShownTo(online)) {
                    // Only non-null targets are used in this loop, so neither call adds or removes
                    // dataMap entries while the map is being iterated.
                    this.unEquip(player, online);
                } else if (nearbyEntities.contains(online) && !data.isCosmeticShownTo(online)) {
                    this.equip(player, online, data.getCosmeticItem(), data.getColor());
                }
            }
            // and send look packet
            this.sendLookPacket(data.getStandId(), player.getLocation().getYaw(), player.getLocation().getPitch(), null);
            // send rotation packet, this will rotate the stand
            this.sendRotationPacket(data.getStand(), player.getLocation().getYaw(), null);
            // mount the stand on the player's back again
            this.sendMountPacket((Player) player, data.getStandId(), null);
        });
    }

    /**
     * Per-wearer state. The stand, item and color are fixed when the entry is created.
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
            return this.stand.ae();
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
