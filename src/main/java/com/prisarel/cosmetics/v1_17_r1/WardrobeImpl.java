/*
 * Builds a private wardrobe preview for one player out of packets sent only to that player. The
 * preview has three parts: a fake player entity wearing the player's skin, an optional armor stand
 * carrying a backpack item, and an invisible armor stand used as the camera. spawnModel opens a
 * session in dataMap and starts the rotation and the camera. getModel, the equip and remove
 * methods, rotate and camera all look the player up in that map, so they need spawnModel to have
 * run first. destroy closes the session at once, then after a delay tears down the entities and
 * stops the rotation task.
 */
package com.prisarel.cosmetics.v1_17_r1;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.wardrobe.Model;
import com.prisarel.cosmetics.api.nms.wardrobe.Wardrobe;
import com.prisarel.cosmetics.api.nms.wardrobe.utils.WardrobeLocation;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.inventory.colorselection.ColorUtils;
import com.prisarel.cosmetics.v1_17_r1.utils.NMSUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import me.aglerr.mclibs.libs.Executor;

import net.minecraft.network.protocol.game.PacketPlayOutGameStateChange;
import net.minecraft.network.protocol.game.PacketPlayOutPlayerInfo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_17_R1.CraftServer;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class WardrobeImpl extends NMSUtils implements Wardrobe {

    /**
     * Holds one session per viewing player; entries are added only by spawnModel and removed only
     * by destroy.
     */
    private final Map<Player, NMSModel> dataMap = new HashMap<>();

    @Override
    public Model getModel(Player player) {
        return this.dataMap.get(player).getModel();
    }

    @Override
    public void spawnModel(Player player, WardrobeLocation wardrobeLocation) {

        // check for player in the map
        if(this.dataMap.containsKey(player)){
            // A second call for a player already in a session does nothing, so only one fake
            // player exists per viewer.
            return;
        }

        MinecraftServer server = ((CraftServer)Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();

        // The copy gets a fresh random UUID but the viewer's name, so it is a separate entity from
        // the real player.
        EntityPlayer npc = new EntityPlayer(server, world, new GameProfile(UUID.randomUUID(), player.getName()));

        // set the location
        Location location = wardrobeLocation.modelLocation();
        npc.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

        // change skin
        EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
        GameProfile profile = craftPlayer.getProfile();
        String texture = null;
        String signature = null;
        // If the profile holds several textures properties, the last one wins; the skin is copied
        // only when both value and signature are present.
        for(Property property : profile.getProperties().get("textures")){
            texture = property.getValue();
            signature = property.getSignature();
        }
        if(texture != null && signature != null){
            npc.getProfile().getProperties().put("textures", new Property("textures", texture, signature));
        }

        // send packets
        this.sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.a, npc, player);
        // The two spawn packets follow the player info packet so that the client already knows the
        // profile when the entity appears.
        this.sendNamedEntitySpawnPacket(npc, player);
        this.sendSpawnEntityLivingPacket(npc, player);

        // add data to the map
        this.dataMap.put(player, new NMSModel(npc, wardrobeLocation));

        // add additional option
        this.rotate(player);
        // rotate and camera read the session back from dataMap, so the put above must come before
        // them or their lookups would return null.
        this.camera(player);

    }

    @Override
    public void equipBackpack(Player player, CosmeticItem cosmeticItem, Color color) {
        NMSModel data = this.dataMap.get(player);

        if(data.getModel().getBackpack() != null){
            // Clearing first destroys the old stand and cancels any backpack task, so at most one
            // backpack stand exists per session.
            this.removeBackpack(player);
        }

        // spawn new armorstand to store the item
        WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
        EntityArmorStand stand = new EntityArmorStand(EntityTypes.c, worldServer);
        // set the default location
        Location location = data.getModel().getWardrobeLocation().modelLocation();

        // get the item to show
        ItemStack stack = cosmeticItem.getCosmeticItem();
        if(color != null){
            // With a null color the cosmetic item is shown unchanged; otherwise ColorUtils builds
            // a tinted copy.
            stack = ColorUtils.createItem(color, cosmeticItem.getCosmeticItem());
        }
        // set up the armorstand
        stand.setLocation(location.getX(), location.getY(), location.getZ(), 0, 0);
        stand.setBasePlate(true);
        stand.setInvisible(true);
        // The stand is invisible and marked as a marker, so only the equipped item shows.
        stand.setMarker(true);
        stand.setInvulnerable(true);
        stand.collides = false;
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipment = Collections.singletonList(
                new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(stack)));

        // then send spawn armorstand packet
        this.sendSpawnEntityLivingPacket(stand, player);
        this.sendEquipmentPacket(stand.getId(), equipment, player);
        // The metadata packet carries the flags set above; without it the client would not receive
        // them.
        this.sendMetadataPacket(stand.getId(), stand.getDataWatcher(), player);
        // then mount player NPC with armorstand
        this.sendMountPacket(data.getNPC(), stand.getId(), player);
        data.setStand(stand);

        // save the items to the model
        data.getModel().setBackpack(cosmeticItem);
        // The Model is updated only after the packets have been sent, so getBackpack reflects what
        // the viewer was last sent.
        data.getModel().setBackpackColor(color);

    }

    @Override
    public void removeBackpack(Player player) {
        NMSModel data = this.dataMap.get(player);
        data.getModel().setBackpack(null);
        data.getModel().setBackpackColor(null);

        // send the packet to remove the backpack
        if(data.getStand() != null){
            this.sendDestroyPacket(data.getStandId(), player);
            data.setStand(null);
        }
        // cancel the backpack task
        if(data.getBackpackTask() != null){
            data.getBackpackTask().cancel();
            data.setBackpackTask(null);
        }
    }

    @Override
    public void equipHelmet(Player player, CosmeticItem cosmeticItem, Color color) {
        NMSModel data = this.dataMap.get(player);

        if(data.getModel().getHelmet() != null){
            this.removeHelmet(player);
        }

        // get the item to show
        ItemStack stack = cosmeticItem.getCosmeticItem();
        if(color != null){
            stack = ColorUtils.createItem(color, cosmeticItem.getCosmeticItem());
        }

        // Unlike the backpack, the helmet goes straight onto the fake player's own equipment, so
        // no extra entity is spawned.
        data.getModel().setHelmet(cosmeticItem);
        data.getModel().setHelmetColor(color);

        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipment = Collections.singletonList(
                new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(stack)));
        this.sendEquipmentPacket(data.getNPCId(), equipment, player);

    }

    @Override
    public void removeHelmet(Player player) {

        NMSModel data = this.dataMap.get(player);
        data.getModel().setHelmet(null);
        data.getModel().setHelmetColor(null);

        // Sending AIR to the same EnumItemSlot.f slot used by equipHelmet clears the shown item.
        ItemStack item = new ItemStack(Material.AIR);
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipment = Collections.singletonList(
                new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(item)));
        this.sendEquipmentPacket(data.getNPCId(), equipment, player);

    }

    @Override
    public void rotate(Player player){
        NMSModel data = this.dataMap.get(player);
        // The lambda needs a counter it can change between runs, which a captured local cannot be;
        // it starts at 0.
        AtomicInteger atomic = new AtomicInteger();
        // The speed is read once here, so a running task keeps the value it started with.
        int rotationSpeed = ConfigValue.WARDROBE_ROTATION_SPEED;
        // set the runnable
        BukkitTask rotateTask = Executor.asyncTimer(0, 1, () -> {
            // prevent original location object being modified
            Location location = data.getModel().getWardrobeLocation().modelLocation().clone();
            // start rotating
            int yaw = atomic.get();
            location.setYaw(yaw);
            // these packets are to make the skin rotates
            this.sendLookPacket(data.getNPCId(), location.getYaw(), location.getPitch(), player);
            // The body is turned 30 behind the head before stepping. For example, with yaw 0 and
            // speed 5, the look packet gets 0, the rotation packet gets getNextYaw(-30, 5) = -25,
            // and the next run uses yaw 5.
            location.setYaw(getNextYaw(yaw - 30, rotationSpeed));
            this.sendRotationPacket(data.getNPC(), location.getYaw(), player);
            atomic.set(getNextYaw(yaw, rotationSpeed));
            // this is to make the armorstand rotates
            EntityArmorStand stand = data.getStand();
            if(stand != null){
                // The backpack stand gets the unshifted yaw, while the NPC's body packet gets the
                // shifted one.
                this.sendRotationPacket(stand, yaw, player);
            }
        });
        // set the task
        data.setRotateTask(rotateTask);
    }

    @Override
    public void camera(Player player) {

        NMSModel data = this.dataMap.get(player);
        try {
            player.setGameMode(GameMode.SPECTATOR);
            // get craft player
            EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
            // create packets
            PacketPlayOutPlayerInfo packetInfo = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, craftPlayer);
            // Reflection replaces the packet's declared field b with a one-entry list built from
            // the player's own profile, craftPlayer.e, EnumGamemode.b and listName. The
            // server-side game mode set above is left as it is.
            Field field = packetInfo.getClass().getDeclaredField("b");
            field.setAccessible(true);
            List<PacketPlayOutPlayerInfo.PlayerInfoData> list = new ArrayList<>();
            list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(craftPlayer.getProfile(), craftPlayer.e, EnumGamemode.b, craftPlayer.listName));
            field.set(packetInfo, list);
            field.setAccessible(false);
            // send packets
            this.sendPacket(packetInfo, player);
            this.sendPacket(new PacketPlayOutGameStateChange(new PacketPlayOutGameStateChange.a(3), 3), player);
        } catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
        }

        // create armorstand
        WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
        EntityArmorStand stand = new EntityArmorStand(EntityTypes.c, worldServer);
        Location location = data.getModel().getWardrobeLocation().enterLocation().clone();
        // The camera sits at enterLocation, lowered by WARDROBE_ELEVATION_REDUCE, and keeps that
        // location's yaw and pitch.
        stand.setLocation(location.getX(), location.getY() - ConfigValue.WARDROBE_ELEVATION_REDUCE, location.getZ(), location.getYaw(), location.getPitch());
        stand.setBasePlate(false);
        stand.setInvisible(true);
        stand.setInvulnerable(true);
        stand.setNoGravity(true);
        stand.collides = false;

        // send packets
        this.sendSpawnEntityLivingPacket(stand, player);
        this.sendMetadataPacket(stand.getId(), stand.getDataWatcher(), player);
        // Pointing the player's camera at the stand's id moves the view there without moving the
        // player.
        this.sendCameraPacket(((CraftPlayer) player).getHandle(), stand.getId(), player);

        // The id is stored so that destroy can send a destroy packet for this stand.
        data.setCameraId(stand.getId());

    }

    @Override
    public void destroy(Player player) {

        // The entry is removed at once, so isInWardrobe returns false straight away and spawnModel
        // may open a new session before the delayed cleanup runs.
        NMSModel data = this.dataMap.remove(player);

        // fade in delay
        Executor.syncLater(6L + ConfigValue.WARDROBE_FADE_IN, () -> {
            // A player who entered again by now keeps the new session's place and camera.
            if(!this.dataMap.containsKey(player)){
                // teleport the player
                player.teleport(data.getModel().getWardrobeLocation().exitLocation());
                // send the packet to stop camera
                this.sendCameraPacket(((CraftPlayer) player).getHandle(), -1, player);
            }
            // remove the player
            this.sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.e, data.getNPC(), player);
            // then send packet for destroy entity
            this.sendDestroyPacket(data.getNPCId(), player);
            // If camera never ran, cameraId is still 0 and that id is sent.
            this.sendDestroyPacket(data.getCameraId(), player);

            if(data.getStand() != null){
                this.sendDestroyPacket(data.getStandId(), player);
            }

            if(data.getRotateTask() != null){
                data.getRotateTask().cancel();
                data.setRotateTask(null);
            }
        });

    }

    @Override
    public void destroyAll() {
        // copy the keys, destroy() removes entries from the map
        new ArrayList<>(this.dataMap.keySet()).forEach(this::destroy);
    }

    @Override
    public boolean isInWardrobe(Player player) {
        return this.dataMap.containsKey(player);
    }

    /**
     * Steps the yaw by rotationSpeed and wraps to -179 once the sum would pass 179. For example,
     * 169 + 10 = 179 is returned unchanged, while 170 + 10 = 180 returns -179.
     */
    private int getNextYaw(int current, int rotationSpeed){
        if(current + rotationSpeed > 179){
            return -179;
        }
        return current + rotationSpeed;
    }

    /**
     * Per-session state. stand is null while no backpack is equipped, and cameraId stays 0 until
     * camera() runs.
     */
    public class NMSModel {

        /**
         * The fake player shown to the viewer; its id is the target of equipment, look and destroy
         * packets.
         */
        private final EntityPlayer npc;
        private EntityArmorStand stand;
        /**
         * Records the chosen cosmetics and colors together with the WardrobeLocation used for the
         * model, enter and exit positions.
         */
        private final Model model;
        private BukkitTask rotateTask;
        /**
         * Cleared and cancelled by removeBackpack.
         */
        private BukkitTask backpackTask;
        private int cameraId;

        public NMSModel(EntityPlayer npc, WardrobeLocation wardrobeLocation) {
            this.npc = npc;
            this.model = new Model(wardrobeLocation);
        }

        public EntityPlayer getNPC() {
            return npc;
        }

        public int getNPCId(){
            return this.npc.getId();
        }

        public EntityArmorStand getStand() {
            return stand;
        }

        public void setStand(EntityArmorStand stand) {
            this.stand = stand;
        }

        public int getStandId(){
            // Fails on a null stand, which is why callers check getStand() before calling it.
            return this.stand.getId();
        }

        public Model getModel() {
            return model;
        }

        public BukkitTask getRotateTask() {
            return rotateTask;
        }

        public void setRotateTask(BukkitTask rotateTask) {
            this.rotateTask = rotateTask;
        }

        public BukkitTask getBackpackTask() {
            return backpackTask;
        }

        public void setBackpackTask(BukkitTask backpackTask) {
            this.backpackTask = backpackTask;
        }

        public int getCameraId() {
            return cameraId;
        }

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }
    }

}
