/*
 * Shows a cosmetic item on an armor stand that is mounted on an entity, using only packets sent to
 * chosen players. dataMap maps each wearer to an NMSBackpack, which holds the stand, the item, the
 * color and the set of players who already received the stand. equip spawns, equips and mounts the
 * stand for one target or for everyone, and unEquip destroys it again. Each tickTask call shows or
 * hides the stand per player by distance, then broadcasts look, head rotation and mount so the
 * stand follows the wearer.
 */
package com.prisarel.cosmetics.v1_18_r1;

import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.NMSCosmetic;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.v1_18_r1.utils.NMSUtils;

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
import org.bukkit.craftbukkit.v1_18_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class BackpackImpl extends NMSUtils implements NMSCosmetic {

    /**
     * An entry means the entity wears a backpack, and isWearingCosmetic checks nothing else. Only
     * unEquip with a null target removes an entry.
     */
    private final Map<Entity, NMSBackpack> dataMap = new HashMap<>();

    @Override
    public void equip(Entity player, Player target, CosmeticItem cosmeticItem, Color color) {
        // A new stand is built on every call, but only the first call for a wearer stores it in
        // NMSBackpack. Later calls send packets that name the stored stand's id.
        WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
        EntityArmorStand stand = new EntityArmorStand(EntityTypes.c, worldServer);
        stand.a(player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ(), 0.0f, 0.0f);
        stand.r(false);
        stand.j(true);
        stand.t(true);
        stand.collides = false;

        // Checking NMSBackpack object
        NMSBackpack data = this.dataMap.get(player);
        // The item and color are stored only on the first call. The equipment packet below always
        // uses the arguments of the current call.
        if (data == null) {
            data = new NMSBackpack(stand, cosmeticItem, color);
            this.dataMap.put(player, data);
        }
        // Check whether cosmetic is already shown to player
        if (data.isCosmeticShownTo(target)) return;

        // Prepare metadata, mount and equipment
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Collections.singletonList(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(cosmeticItem.getCosmeticStack(color))));

        // Spawn goes first, so the metadata, equipment and mount packets that follow name an
        // entity the target already has.
        this.sendSpawnEntityLivingPacket(data.getStand(), target);
        this.sendMetadataPacket(data.getStandId(), stand.ai(), target);
        this.sendEquipmentPacket(data.getStandId(), equipmentList, target);
        // The wearer is cast to Player, so passing a non-player entity throws ClassCastException
        // after the entry was already created.
        this.sendMountPacket((Player) player, data.getStandId(), target);
        // With a null target the packets went to everyone online, so every online player is
        // recorded as shown.
        if (target == null) {
            data.addPlayers();
        } else {
            data.addPlayer(target);
        }
    }

    @Override
    public void unEquip(Entity player, Player target) {
        if (!this.dataMap.containsKey(player)) return;
        NMSBackpack data;
        // A null target ends the cosmetic: the entry is dropped and bt() is called on the stored
        // stand. A single target is only taken out of the shown set, so tickTask can show the
        // stand to that player again once they come back in range.
        if (target == null) {
            data = this.dataMap.remove(player);
            data.getStand().bt();
        } else {
            data = this.dataMap.get(player);
            data.removePlayer(target);
        }
        // The destroy packet goes to the same audience, either the one target or all online
        // players.
        this.sendDestroyPacket(data.getStandId(), target);
    }

    @Override
    public boolean isWearingCosmetic(Entity player) {
        return this.dataMap.containsKey(player);
    }

    @Override
    public void handlePlayerJoin(Player target) {
        // Because the entry already exists, the stored item and color are reused, and a joiner who
        // is already in a shown set is skipped.
        this.dataMap.forEach((player, data) -> this.equip(player, target, data.getCosmeticItem(), data.getColor()));
    }

    @Override
    public void handlePlayerQuit(Player target) {
        // The quitter's own backpack is removed for everyone, then the quitter is dropped from
        // every shown set. This keeps the Player object from staying in those sets.
        this.unEquip(target, null);
        this.dataMap.values().forEach(data -> data.removePlayer(target));
    }

    @Override
    public void tickTask() {
        this.dataMap.forEach((player, data) -> {
            int range = ConfigValue.TRACKING_RANGE;
            // The three arguments are half-sizes of a box around the wearer. For example, a range
            // of 48 covers 96 blocks on each axis.
            List<Entity> nearbyEntities = player.getNearbyEntities(range, range, range);
            for (Player online : Bukkit.getOnlinePlayers()) {
                // The wearer is skipped by name, so they never receive their own stand through
                // this loop.
                if (online.getName().equals(player.getName())) {
                    continue;
                }
                // Players who leave the box and were shown get a destroy packet, and players who
                // enter and were not shown get the full equip sequence. Everyone else receives
                // nothing here.
                if (!nearbyEntities.contains(online) && data.isCosmeticShownTo(online)) {
                    this.unEquip(player, online);
                } else if (nearbyEntities.contains(online) && !data.isCosmeticShownTo(online)) {
                    this.equip(player, online, data.getCosmeticItem(), data.getColor());
                }
            }
            // These three packets are broadcast on every call, whatever the range, so the stand
            // turns with the wearer and stays mounted.
            this.sendLookPacket(data.getStandId(), player.getLocation().getYaw(), player.getLocation().getPitch(), null);
            this.sendRotationPacket(data.getStand(), player.getLocation().getYaw(), null);
            this.sendMountPacket((Player) player, data.getStandId(), null);
        });
    }

    @Override
    public void mount(Entity player, Player target) {
        // This resends the mount packet to one target, or to everyone when target is null. It does
        // nothing when the entity has no entry.
        if (!this.isWearingCosmetic(player)) return;
        NMSBackpack data = this.dataMap.get(player);
        this.sendMountPacket((Player) player, data.getStandId(), target);
    }

    /**
     * Holds the state of one wearer's backpack. The stand and the shown set persist between calls,
     * and only shown changes after construction.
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
            if (player != null)
                this.shown.add(player);
        }

        /**
         * This is a snapshot of the players online at the time of the call. Players who join later
         * are added through handlePlayerJoin.
         */
        public void addPlayers() {
            this.shown.addAll(Bukkit.getOnlinePlayers());
        }

        public void removePlayer(Player player) {
            if (player != null)
                this.shown.remove(player);
        }

    }

}
