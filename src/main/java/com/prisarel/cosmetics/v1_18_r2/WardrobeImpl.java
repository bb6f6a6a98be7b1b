/*
 * Shows a player a wardrobe preview built from packets sent to that player: a copy of their own
 * player entity carrying their skin textures, an optional backpack stand mounted on it, and a
 * camera stand they view from. spawnModel creates the per-player NMSModel, stores it in dataMap
 * and then starts rotate and camera, which both read that entry, so every other method needs
 * spawnModel to have run first. Equip and remove calls change the preview and record the chosen
 * cosmetic and colour in the Model. destroy drops the entry at once and, after a delay, sends the
 * cleanup packets and cancels the rotation task.
 */
package com.prisarel.cosmetics.v1_18_r2;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.wardrobe.Model;
import com.prisarel.cosmetics.api.nms.wardrobe.Wardrobe;
import com.prisarel.cosmetics.api.nms.wardrobe.utils.WardrobeLocation;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.inventory.colorselection.ColorUtils;
import com.prisarel.cosmetics.v1_18_r2.utils.NMSUtils;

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
import net.minecraft.network.protocol.game.PacketPlayOutPlayerInfo.EnumPlayerInfoAction;
import net.minecraft.network.protocol.game.PacketPlayOutPlayerInfo.PlayerInfoData;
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
import org.bukkit.craftbukkit.v1_18_R2.CraftServer;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class WardrobeImpl extends NMSUtils implements Wardrobe {

    /**
     * One entry per viewer, added by spawnModel and removed by destroy; its presence is what
     * isInWardrobe reports and what makes a second spawnModel return early.
     */
    private final Map<Player, NMSModel> dataMap = new HashMap<>();

    @Override
    public Model getModel(Player player) {
        // Needs an entry from spawnModel; for a player without one, get returns null and this call
        // throws NullPointerException.
        return this.dataMap.get(player).getModel();
    }

    @Override
    public void spawnModel(Player player, WardrobeLocation wardrobeLocation) {
        // Keeps one model per player; a repeated call sends nothing and leaves the existing entry,
        // its tasks and its entities as they are.
        if (this.dataMap.containsKey(player)) {
            return;
        }
        // The NPC is built from the server and the viewer's world handles with a fresh random UUID
        // but the viewer's name, so it is a separate entity that shows the same name.
        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
        // Create the EntityPlayer instance
        EntityPlayer npc = new EntityPlayer(server, world,
                new GameProfile(UUID.randomUUID(), player.getName()));
        Location location = wardrobeLocation.modelLocation();

        // Set npc location
        npc.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
        // Copy the texture
        GameProfile profile = craftPlayer.fq();
        // If the profile holds several textures properties, the loop keeps the last one's value
        // and signature; with none, both stay null and the NPC profile gets no textures entry.
        String texture = null, signature = null;
        for (Property property : profile.getProperties().get("textures")) {
            texture = property.getValue();
            signature = property.getSignature();
        }
        // Both value and signature are needed to build the copied property, so a texture without a
        // signature is not copied.
        if (texture != null && signature != null) {
            npc.fq().getProperties().put("textures",
                    new Property("textures", texture, signature));
        }

        // Send the packets
        this.sendPlayerInfoPacket(EnumPlayerInfoAction.a, npc, player);
        this.sendNamedEntitySpawnPacket(npc, player);
        this.sendSpawnEntityLivingPacket(npc, player);
        // Put it into the map
        this.dataMap.put(player, new NMSModel(npc, wardrobeLocation));
        // Run the task
        this.rotate(player);
        // camera, like rotate before it, reads the entry just put into dataMap, so both calls must
        // follow the put.
        this.camera(player);
    }

    @Override
    public void equipBackpack(Player player, CosmeticItem cosmeticItem, Color color) {
        NMSModel data = this.dataMap.get(player);
        // An existing backpack is removed first so its stand is destroyed on the client and the
        // Model cleared before the new stand replaces the reference.
        if (data.getModel().getBackpack() != null) {
            this.removeBackpack(player);
        }
        WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
        // Create the armor stand instance
        EntityArmorStand stand = new EntityArmorStand(EntityTypes.c, worldServer);
        // The stand starts at the model location; the mount packet below then ties it to the NPC.
        Location location = data.getModel().getWardrobeLocation().modelLocation();
        // Item to put
        ItemStack stack = cosmeticItem.getCosmeticItem();
        // A null colour keeps the cosmetic's own item; otherwise the item returned by
        // ColorUtils.createItem is shown.
        if (color != null) stack = ColorUtils.createItem(color, cosmeticItem.getCosmeticItem());
        // Change location
        stand.a(location.getX(), location.getY(), location.getZ(), 0f, 0f);
        stand.r(false);
        stand.j(true);
        stand.t(true);
        stand.collides = false;

        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipment =
                Collections.singletonList(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(stack)));
        // Send the packets
        this.sendSpawnEntityLivingPacket(stand, player);
        // The client learns the stand from the spawn packet above, which has to come before the
        // equipment, metadata and mount packets that name its id.
        this.sendEquipmentPacket(stand.ae(), equipment, player);
        this.sendMetadataPacket(stand.ae(), stand.ai(), player);
        this.sendMountPacket(data.getNPC(), stand.ae(), player);
        // Set the data
        data.setStand(stand);
        // The Model keeps the cosmetic and colour so later calls can see what is worn, as the
        // check at the top of this method does.
        data.getModel().setBackpack(cosmeticItem);
        data.getModel().setBackpackColor(color);
    }

    @Override
    public void removeBackpack(Player player) {
        NMSModel data = this.dataMap.get(player);
        // The Model is cleared even when no stand exists, so calling this with no backpack only
        // resets the Model and sends nothing.
        data.getModel().setBackpack(null);
        data.getModel().setBackpackColor(null);

        // getStandId dereferences the stand, so there is nothing to destroy while no backpack is
        // equipped.
        if (data.getStand() != null) {
            this.sendDestroyPacket(data.getStandId(), player);
            data.setStand(null);
        }
        if (data.getBackpackTask() != null) {
            data.getBackpackTask().cancel();
            data.setBackpackTask(null);
        }
    }

    @Override
    public void equipHelmet(Player player, CosmeticItem cosmeticItem, Color color) {
        NMSModel data = this.dataMap.get(player);
        // removeHelmet sends an empty item first, then the packet below fills the same slot with
        // the new one.
        if (data.getModel().getHelmet() != null) {
            this.removeHelmet(player);
        }
        ItemStack stack = cosmeticItem.getCosmeticItem();
        if (color != null) stack = ColorUtils.createItem(color, cosmeticItem.getCosmeticItem());

        data.getModel().setHelmet(cosmeticItem);
        data.getModel().setHelmetColor(color);

        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipment =
                Collections.singletonList(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(stack)));
        // The helmet goes on the NPC itself, while the backpack goes on a separate stand mounted
        // on it.
        this.sendEquipmentPacket(data.getNPCId(), equipment, player);
    }

    @Override
    public void removeHelmet(Player player) {
        NMSModel data = this.dataMap.get(player);
        data.getModel().setHelmet(null);
        data.getModel().setHelmetColor(null);

        // Sending AIR in the same slot clears on the client what equipHelmet put there.
        ItemStack item = new ItemStack(Material.AIR);
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipment =
                Collections.singletonList(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(item)));
        this.sendEquipmentPacket(data.getNPCId(), equipment, player);
    }

    @Override
    public void rotate(Player player) {
        NMSModel data = this.dataMap.get(player);
        // The yaw lives in an AtomicInteger because the lambda cannot reassign a captured local;
        // it starts at 0.
        AtomicInteger atomic = new AtomicInteger();
        // The speed is read once, so a config change only affects rotations started later.
        int rotationSpeed = ConfigValue.WARDROBE_ROTATION_SPEED;
        // Runs asynchronously every tick from the first; the task is stored in the entry so
        // destroy can cancel it.
        BukkitTask rotateTask = Executor.asyncTimer(0L, 1L, () -> {
            // Cloning keeps setYaw from changing the stored model location.
            Location location = data.getModel().getWardrobeLocation().modelLocation().clone();
            int yaw = atomic.get();
            location.setYaw(yaw);
            this.sendLookPacket(data.getNPCId(), location.getYaw(), location.getPitch(), player);
            // With speed 5 and yaw 0: the look packet uses 0, the rotation packet getNextYaw(-30,
            // 5) = -25, and the stored yaw becomes 5. At yaw 175 the look is 175, the rotation
            // 150, and the next yaw wraps to -179.
            location.setYaw(this.getNextYaw(yaw - 30, rotationSpeed));
            this.sendRotationPacket(data.getNPC(), location.getYaw(), player);
            atomic.set(this.getNextYaw(yaw, rotationSpeed));

            EntityArmorStand stand = data.getStand();
            if (stand != null) {
                // The backpack stand follows the look yaw, not the offset one, and is skipped
                // while no backpack is equipped.
                this.sendRotationPacket(stand, yaw, player);
            }
        });
        data.setRotateTask(rotateTask);
    }

    @Override
    public void camera(Player player) {
        NMSModel data = this.dataMap.get(player);

        try {
            // The viewer is put in spectator on the server; the info packet below then sends the
            // viewer's own entry with EnumGamemode.b.
            player.setGameMode(GameMode.SPECTATOR);
            // Send EntityPlayer's data
            EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
            PacketPlayOutPlayerInfo packetInfo = new PacketPlayOutPlayerInfo(EnumPlayerInfoAction.b, craftPlayer);
            // Change yourself's Gamemode
            Field field = packetInfo.getClass().getDeclaredField("b");
            field.setAccessible(true);
            List<PlayerInfoData> list = new ArrayList<>();
            list.add(new PlayerInfoData(craftPlayer.fq(), craftPlayer.e,
                    EnumGamemode.b, craftPlayer.listName));
            field.set(packetInfo, list);
            field.setAccessible(false);
            // Send the packet
            this.sendPacket(packetInfo, player);
            this.sendPacket(
                    new PacketPlayOutGameStateChange(new PacketPlayOutGameStateChange.a(3), 3.0F),
                    player);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A reflection failure is only printed; the camera stand below is still spawned and
            // the camera packet still sent.
            e.printStackTrace();
        }

        WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
        // Create the armor stand
        EntityArmorStand stand = new EntityArmorStand(EntityTypes.c, worldServer);
        // The camera sits at enterLocation lowered by WARDROBE_ELEVATION_REDUCE; the clone leaves
        // the stored location unchanged.
        Location location = data.getModel().getWardrobeLocation().enterLocation().clone();
        // Change location
        stand.a(location.getX(), location.getY() - ConfigValue.WARDROBE_ELEVATION_REDUCE, location.getZ(), location.getYaw(), location.getPitch());
        stand.r(false);
        stand.j(true);
        stand.collides = false;

        this.sendSpawnEntityLivingPacket(stand, player);
        this.sendMetadataPacket(stand.ae(), stand.ai(), player);
        this.sendCameraPacket(((CraftPlayer) player).getHandle(), stand.ae(), player);

        // The id is kept so destroy can send a destroy packet for the camera stand; until this
        // runs, cameraId is 0.
        data.setCameraId(stand.ae());
    }

    @Override
    public void destroy(Player player) {
        // The entry is removed at once, so isInWardrobe turns false and a new spawnModel is
        // allowed straight away. Cleanup waits 6 + WARDROBE_FADE_IN ticks and uses the captured
        // data; the map only tells whether the player has entered again.
        NMSModel data = this.dataMap.remove(player);
        // With WARDROBE_FADE_IN at 20, the cleanup below runs 26 ticks later.
        Executor.syncLater(6L + ConfigValue.WARDROBE_FADE_IN, () -> {
            // Set player back, unless they entered again by now and are in a new session
            if (!this.dataMap.containsKey(player)) {
                player.teleport(data.getModel().getWardrobeLocation().exitLocation());
                this.sendCameraPacket(((CraftPlayer) player).getHandle(), -1, player);
            }
            // The old NPC's info entry, the NPC, the camera stand and any backpack stand are
            // removed even when the player has started a new session, because they belong to the
            // captured old data.
            this.sendPlayerInfoPacket(EnumPlayerInfoAction.e, data.getNPC(), player);

            this.sendDestroyPacket(data.getNPCId(), player);
            this.sendDestroyPacket(data.getCameraId(), player);

            if (data.getStand() != null) {
                this.sendDestroyPacket(data.getStandId(), player);
            }
            // The rotation task keeps sending packets for the whole delay, up to this point.
            if (data.getRotateTask() != null) {
                data.getRotateTask().cancel();
                data.setRotateTask(null);
            }
        });
    }

    /**
     * Each destroy schedules its own delayed cleanup, so the entities stay on clients until those
     * tasks run.
     */
    @Override
    public void destroyAll() {
        // Copy the keys, destroy removes entries from the map
        new ArrayList<>(this.dataMap.keySet()).forEach(this::destroy);
    }

    @Override
    public boolean isInWardrobe(Player player) {
        return this.dataMap.containsKey(player);
    }

    private int getNextYaw(int current, int rotationSpeed){
        // Wraps to -179 instead of carrying the remainder: with current 178 and speed 5 the result
        // is -179, not -177. For a positive speed the stored yaw stays within -179 to 179.
        if (current + rotationSpeed > 179){
            return -179;
        }else {
            return current + rotationSpeed;
        }
    }

    /**
     * Per-viewer state. The stand is null while no backpack is equipped. The tasks start null
     * and cameraId starts at 0 until camera runs.
     */
    public class NMSModel{

        /**
         * Its id, read through getNPCId, is what the look, equipment and destroy packets target.
         */
        private final EntityPlayer npc;
        private EntityArmorStand stand;
        /**
         * Created fresh from the wardrobe location, it records what is equipped for this viewer.
         */
        private final Model model;
        private BukkitTask rotateTask;
        private BukkitTask backpackTask;
        private int cameraId;

        public NMSModel(EntityPlayer npc, WardrobeLocation wardrobeLocation){
            this.npc = npc;
            this.model = new Model(wardrobeLocation);
        }

        public EntityPlayer getNPC() {
            return npc;
        }

        public int getNPCId(){
            return this.npc.ae();
        }

        public EntityArmorStand getStand() {
            return stand;
        }

        public void setStand(EntityArmorStand stand) {
            this.stand = stand;
        }

        public int getStandId(){
            return this.stand.ae();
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
