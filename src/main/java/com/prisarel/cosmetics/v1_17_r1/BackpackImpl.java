/*
 * Shows a backpack cosmetic by sending clients an armor stand that carries the cosmetic item and
 * rides the wearer as a passenger. dataMap holds one NMSBackpack per wearer, and each NMSBackpack
 * records which players were sent the stand. equip and unEquip add and remove viewers. tickTask
 * shows or hides the stand as players enter or leave the tracking range and keeps it turned with
 * the wearer. The join and quit handlers replay or clear the same state.
 */
package com.prisarel.cosmetics.v1_17_r1;

import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.NMSCosmetic;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.v1_17_r1.utils.NMSUtils;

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
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

@SuppressWarnings("unchecked")
public class BackpackImpl extends NMSUtils implements NMSCosmetic{

    /**
     * Keyed by the wearing entity; having an entry is what isWearingCosmetic reports.
     */
    private final Map<Entity, NMSBackpack> dataMap;

    public BackpackImpl() {
        this.dataMap = new HashMap<>();
    }

    @Override
    public void equip(Entity player, Player target, CosmeticItem cosmeticItem, Color color) {
        // Get the nms server (for world)
        WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();

        // change the location onto player location
        EntityArmorStand stand = new EntityArmorStand(EntityTypes.c, worldServer);
        // A new stand is configured on every call, but it is only stored when this wearer has no
        // entry yet. Later calls reuse the stored stand and its id.
        stand.setLocation(player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ(), 0, 0);
        stand.setBasePlate(false);
        stand.setInvisible(true);
        stand.setMarker(true);
        stand.setInvulnerable(true);
        stand.setSilent(true);
        stand.collides = false;

        // create armor stand data
        NMSBackpack data = this.dataMap.get(player);
        if(data == null){
            data = new NMSBackpack(stand, cosmeticItem, color);
            this.dataMap.put(player, data);
        }
        // check if is perma showed to target or not, if it IS then skip the code
        if(data.isCosmeticShownTo(target))
            return;
        // create equipment list
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = Collections.singletonList(
                // head
                new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(cosmeticItem.getCosmeticStack(color)))
        );
        // send packet
        this.sendSpawnEntityLivingPacket(data.getStand(), target);
        // The stand is spawned just above, so the client knows its id before the metadata,
        // equipment and mount packets refer to it. The mount names the wearer as vehicle and the
        // stand as passenger; the cast means the wearer must be a Player.
        this.sendMetadataPacket(data.getStandId(), stand.getDataWatcher(), target);
        this.sendEquipmentPacket(data.getStandId(), equipmentList, target);
        this.sendMountPacket((Player) player, data.getStandId(), target);
        // A null target was a broadcast, so every player online now is recorded. The shown set
        // never holds null, so a null target always passes the check above and resends.
        if(target == null)
            data.addPlayers();
        else
            data.addPlayer(target);
    }

    @Override
    public void unEquip(Entity player, Player target) {
        // check if player has data or not
        if(!this.dataMap.containsKey(player))
            return;
        NMSBackpack data;
        // With a null target the entry is dropped and the destroy packet is broadcast. With a
        // target the entry stays and only that player loses the stand, so tickTask can send it
        // again when they return to range.
        if(target == null){
            data = this.dataMap.remove(player);
            data.getStand().stopRiding();
        }else{
            data = this.dataMap.get(player);
            data.removePlayer(target);
        }
        this.sendDestroyPacket(data.getStandId(), target);
    }

    @Override
    public boolean isWearingCosmetic(Entity player) {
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
        // Drops the quitting player's own backpack for everyone, then removes them from every
        // remaining viewer set, so a later join starts unseen.
        this.unEquip(target, null);
        this.dataMap.values().forEach(data -> data.removePlayer(target));
    }

    @Override
    public void tickTask() {
        this.dataMap.forEach((player, data) -> {
            // equip and unEquip are called here only with a specific online player and an existing
            // entry, so neither changes dataMap while it is being iterated.
            int range = ConfigValue.TRACKING_RANGE;
            List<Entity> nearbyEntities = player.getNearbyEntities(range, range, range);
            for (Player online : Bukkit.getOnlinePlayers()) {
                // if the player is the same
                if(online.getName().equals(player.getName()))
                    continue;
                // Comparing names skips the wearer. For example, with a range of 32, a player who
                // leaves the 32-block box around the wearer is sent a destroy. One who walks back
                // in is sent the full spawn sequence again.
                if(!nearbyEntities.contains(online) && data.isCosmeticShownTo(online))
                    this.unEquip(player, online);
                else if(nearbyEntities.contains(online) && !data.isCosmeticShownTo(online))
                    this.equip(player, online, data.getCosmeticItem(), data.getColor());
            }
            // sending packet
            this.sendLookPacket(data.getStandId(), player.getLocation().getYaw(), player.getLocation().getPitch(), null);
            // Along with the look packet above, head rotation and mount are broadcast every tick,
            // so the stand faces the wearer's current yaw and stays attached.
            this.sendRotationPacket(data.getStand(), player.getLocation().getYaw(), null);
            this.sendMountPacket((Player) player, data.getStandId(), null);
        });
    }

    @Override
    public void mount(Entity player, Player target) {
        // Does nothing for an entity without a backpack. Otherwise it resends only the mount
        // packet, to target or to everyone when target is null.
        if(!this.isWearingCosmetic(player)) return;
        NMSBackpack data = this.dataMap.get(player);
        this.sendMountPacket((Player) player, data.getStandId(), target);
    }

    /**
     * Per-wearer state: the stand, the item and colour used to rebuild equipment on later equips,
     * and the players the stand was sent to.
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
            return stand.getId();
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

        public boolean isCosmeticShownTo(Player player){
            return this.shown.contains(player);
        }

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
