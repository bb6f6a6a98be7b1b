package com.prisarel.cosmetics.v1_16_r3;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.wardrobe.Model;
import com.prisarel.cosmetics.api.nms.wardrobe.Wardrobe;
import com.prisarel.cosmetics.api.nms.wardrobe.utils.WardrobeLocation;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.inventory.colorselection.ColorUtils;
import com.prisarel.cosmetics.v1_16_r3.utils.NMSUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import me.aglerr.mclibs.libs.Executor;

import net.minecraft.server.v1_16_R3.EntityArmorStand;
import net.minecraft.server.v1_16_R3.EntityPlayer;
import net.minecraft.server.v1_16_R3.EntityTypes;
import net.minecraft.server.v1_16_R3.EnumGamemode;
import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.MinecraftServer;
import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_16_R3.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_16_R3.PlayerInteractManager;
import net.minecraft.server.v1_16_R3.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class WardrobeImpl extends NMSUtils implements Wardrobe {

  /**
   * One model per viewer, present from spawnModel until destroy. Every method taking a player
   * expects an entry here.
   */
  private final Map<Player, NMSModel> dataMap = new HashMap<>();

  @Override
  public Model getModel(Player player) {
    return this.dataMap.get(player).getModel();
  }

  @Override
  public void spawnModel(Player player, WardrobeLocation wardrobeLocation) {
    // check if the player already have npc
    if (this.dataMap.containsKey(player)) return;
    // prepare variable instance for creating entity player
    final MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
    final WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
    // Random UUID with the viewer's name, so the NPC never shares the real player's identity.
    final EntityPlayer entityPlayer = new EntityPlayer(server, world, new GameProfile(UUID.randomUUID(), player.getName()), new PlayerInteractManager(world));
    // get the location from wardrobeLocation
    Location location = wardrobeLocation.modelLocation();
    entityPlayer.setLocation(location.getX(), location.getY(), location.getZ(),
        location.getYaw(), location.getPitch());
    // getting player skin
    EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
    GameProfile profile = craftPlayer.getProfile();
    String texture = null;
    String signature = null;
    // Only the last textures property is kept; the skin is copied only when it has both a value
    // and a signature.
    for (Property property : profile.getProperties().get("textures")) {
      texture = property.getValue();
      signature = property.getSignature();
    }
    if (texture != null && signature != null) {
      entityPlayer.getProfile().getProperties().put("textures", new Property("textures", texture, signature));
    }
    // this is the main part of creating npc
    // first, we send the player info packet (shows player in player tab)
    sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, entityPlayer, player);
    // then, we send the named entity spawn packet
    sendNamedEntitySpawnPacket(entityPlayer, player);
    // then send the spawn entity living packet
    sendSpawnEntityLivingPacket(entityPlayer, player);
    // then we remove the player info from player tabs later
    Executor.asyncLater(2L, () -> sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, entityPlayer, player));
    // add our player npc into the map
    this.dataMap.put(player, new NMSModel(entityPlayer, wardrobeLocation));
    // start the rotation of the model
    this.rotate(player);
    // start camera movement
    this.camera(player);
  }

  @Override
  public void equipBackpack(Player player, CosmeticItem cosmeticItem, Color color) {
    // getting some variables from our model
    NMSModel data = this.dataMap.get(player);
    // The old stand is destroyed first, so only one backpack stand exists per model.
    if (data.getModel().getBackpack() != null) {
      removeBackpack(player);
    }
    WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
    EntityArmorStand stand = new EntityArmorStand(EntityTypes.ARMOR_STAND, worldServer);
    // location configuration
    Location location = data.getModel().getWardrobeLocation().modelLocation();
    // create item stack
    ItemStack stack = cosmeticItem.getCosmeticItem();
    if (color != null) {
      stack = ColorUtils.createItem(color, cosmeticItem.getCosmeticItem());
    }
    // configure the armorStand property
    stand.setLocation(location.getX(), location.getY(), location.getZ(), 0f, 0f);
    stand.setBasePlate(true);
    stand.setInvisible(true);
    // Marker and invisible, so only the head item shows. It follows the NPC through the mount
    // packet below.
    stand.setMarker(true);
    stand.setInvulnerable(true);
    stand.collides = false;
    // configure equipment (including backpack)
    List<Pair<EnumItemSlot, net.minecraft.server.v1_16_R3.ItemStack>> equipment = Collections.singletonList(
        new Pair<>(EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(stack)));
    // spawn the stand and equip it
    sendSpawnEntityLivingPacket(stand, player);
    sendEquipmentPacket(stand.getId(), equipment, player);
    sendMetadataPacket(stand.getId(), stand.getDataWatcher(), player);
    // mounting the backpack so it will be attached to the npc body
    sendMountPacket(data.getNPC(), stand.getId(), player);
    // Model state is updated only after all packets are sent. A null color leaves the item
    // uncolored.
    data.setStand(stand);
    data.getModel().setBackpack(cosmeticItem);
    data.getModel().setBackpackColor(color);
  }

  @Override
  public void removeBackpack(Player player) {
    NMSModel data = this.dataMap.get(player);
    data.getModel().setBackpack(null);
    data.getModel().setBackpackColor(null);
    if (data.getStand() != null) {
      sendDestroyPacket(data.getStandId(), player);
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
    // removeHelmet first sends AIR, then the new item overwrites the slot.
    if (data.getModel().getHelmet() != null) {
      removeHelmet(player);
    }
    ItemStack stack = cosmeticItem.getCosmeticItem();
    if (color != null) {
      stack = ColorUtils.createItem(color, cosmeticItem.getCosmeticItem());
    }
    data.getModel().setHelmet(cosmeticItem);
    data.getModel().setHelmetColor(color);
    List<Pair<EnumItemSlot, net.minecraft.server.v1_16_R3.ItemStack>> equipment = Collections.singletonList(
        new Pair<>(EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(stack)));
    // send equipment packet
    sendEquipmentPacket(data.getNPCId(), equipment, player);
  }

  @Override
  public void removeHelmet(Player player) {
    NMSModel data = this.dataMap.get(player);
    data.getModel().setHelmet(null);
    data.getModel().setHelmetColor(null);
    // AIR in the HEAD slot clears the helmet on the viewer's client.
    ItemStack item = new ItemStack(Material.AIR);
    List<Pair<EnumItemSlot, net.minecraft.server.v1_16_R3.ItemStack>> equipment = Collections.singletonList(
        new Pair<>(EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(item)));
    // send equipment packet
    sendEquipmentPacket(data.getNPCId(), equipment, player);
  }

  @Override
  public void rotate(Player player) {
    NMSModel data = this.dataMap.get(player);
    // the "for loop" atomic
    AtomicInteger atomic = new AtomicInteger();
    // rotation speed from config
    final int rotationSpeed = ConfigValue.WARDROBE_ROTATION_SPEED;
    // start the rotation task
    final BukkitTask rotateTask = Executor.asyncTimer(0L, 1L, () -> {
      // Cloned so that setting the yaw never changes the wardrobe's stored model location.
      Location location = data.getModel().getWardrobeLocation().modelLocation().clone();
      int yaw = atomic.get(); // get yaw
      // set the location rotation
      location.setYaw(yaw);
      // sending the head rotation packet (player face the correct direction)
      sendLookPacket(data.getNPCId(), location.getYaw(), location.getPitch(), player);
      // then sending rotation packet to rotate the model, 30 degrees behind the head
      location.setYaw(this.getNextYaw(yaw - 30, rotationSpeed));
      sendRotationPacket(data.getNPC(), location.getYaw(), player);
      // then increasing the atomic yaw (for the next iteration)
      atomic.set(this.getNextYaw(yaw, rotationSpeed));
      // also increase the backpack yaw (if there is one)
      EntityArmorStand stand = data.getStand();
      if (stand != null) {
        sendRotationPacket(stand, yaw, player);
      }
    });
    data.setRotateTask(rotateTask);
  }

  /**
   * Wraps to -179 whenever the step would pass 179, whatever the overshoot: 160 + 10 gives 170,
   * but 175 + 10 gives -179. Only the upper bound is checked, so a negative start is returned
   * unchanged plus the step.
   */
  private int getNextYaw(int current, int rotationSpeed) {
    if (current + rotationSpeed > 179) {
      return -179;
    }
    return current + rotationSpeed;
  }

  @Override
  public void camera(Player player) {
    NMSModel data = this.dataMap.get(player);
    // set gamemode to SPECTATOR
    try {
      player.setGameMode(GameMode.SPECTATOR);
      EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
      // send the player info packet reporting creative game mode
      PacketPlayOutPlayerInfo packetInfo = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.UPDATE_GAME_MODE, craftPlayer);
      // Replaces the packet's field b with a one-entry list for the viewer's own profile that
      // reports CREATIVE, while the server-side mode set above stays SPECTATOR.
      Field field = packetInfo.getClass().getDeclaredField("b");
      field.setAccessible(true);
      List<PacketPlayOutPlayerInfo.PlayerInfoData> list = new ArrayList<>();
      list.add(packetInfo.new PlayerInfoData(craftPlayer.getProfile(), craftPlayer.ping, EnumGamemode.CREATIVE, craftPlayer.listName));
      field.set(packetInfo, list);
      field.setAccessible(false);
      sendPacket(packetInfo, player);
      // send the game state change (game mode change to spectator)
      sendPacket(new PacketPlayOutGameStateChange(new PacketPlayOutGameStateChange.a(3), 3f), player);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      // A reflection failure is only printed; the camera stand below is still spawned and mounted.
      e.printStackTrace();
    }
    // preparing the variable instance to create an entity stand
    WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
    EntityArmorStand stand = new EntityArmorStand(EntityTypes.ARMOR_STAND, worldServer);
    // getting the enter location from wardrobe
    Location location = data.getModel().getWardrobeLocation().enterLocation();
    // Lowered by the configured elevation reduce so the view sits below the enter location.
    stand.setLocation(location.getX(), location.getY() - ConfigValue.WARDROBE_ELEVATION_REDUCE, location.getZ(),
        location.getYaw(), location.getPitch());
    // entity configuration
    stand.setBasePlate(false);
    stand.setInvisible(true);
    stand.setInvulnerable(true);
    stand.setNoGravity(true);
    stand.collides = false;
    // send the required packet to spawn and mount the camera to player camera
    sendSpawnEntityLivingPacket(stand, player);
    sendMetadataPacket(stand.getId(), stand.getDataWatcher(), player);
    sendRotationPacket(stand, location.getYaw(), player);
    sendLookPacket(stand.getId(), location.getYaw(), location.getPitch(), player);
    // Switches the viewer's view to the stand; destroy resets it with -1.
    sendCameraPacket(((CraftPlayer) player).getHandle(), stand.getId(), player);
    // Stored so destroy can remove this stand, which is referenced nowhere else.
    data.setCameraId(stand.getId());
  }

  @Override
  public void destroy(Player player) {
    // Removed at once, so isInWardrobe is false and spawnModel can run again before the delayed
    // cleanup below has sent its packets.
    NMSModel data = this.dataMap.remove(player);
    // Cleanup waits 6 ticks plus the configured fade-in. Until then the rotate task keeps sending
    // packets for the removed model.
    Executor.syncLater(6L + ConfigValue.WARDROBE_FADE_IN, () -> {
      // A player who entered again by now keeps the new session's place and camera.
      boolean reentered = this.dataMap.containsKey(player);
      if (!reentered) player.teleport(data.getModel().getWardrobeLocation().exitLocation()); // teleport player to exit location
      if (!reentered) sendCameraPacket(((CraftPlayer) player).getHandle(), -1, player); // reset camera
      sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, data.getNPC(), player);
      sendDestroyPacket(data.getNPCId(), player);
      sendDestroyPacket(data.getCameraId(), player);
      if (!reentered) sendCameraPacket(((CraftPlayer) player).getHandle(), -1, player); // reset camera
      if (data.getStand() != null) {
        sendDestroyPacket(data.getStandId(), player);
      }
      if (data.getRotateTask() != null) {
        data.getRotateTask().cancel();
        data.setRotateTask(null);
      }
    });
  }

  @Override
  public void destroyAll() {
    // copy the keys, destroy removes entries from the map
    new ArrayList<>(this.dataMap.keySet()).forEach(this::destroy); // destroy all
  }

  @Override
  public boolean isInWardrobe(Player player) {
    return this.dataMap.containsKey(player);
  }

  /**
   * Per-viewer state. npc and model are fixed; stand and tasks stay null until set, and cameraId
   * stays 0 until camera runs.
   */
  public class NMSModel {

    // wardrobe model property
    private final EntityPlayer npc;
    private final Model model;
    // stand for backpack
    private EntityArmorStand stand;
    // task for rotation
    private BukkitTask rotateTask;
    // task for backpack rotation
    private BukkitTask backpackTask;
    // id for camera
    private int cameraId;

    public NMSModel(EntityPlayer npc, WardrobeLocation wardrobeLocation) {
      this.npc = npc;
      this.model = new Model(wardrobeLocation);
    }

    public EntityPlayer getNPC() {
      return npc;
    }

    public int getNPCId() {
      return this.npc.getId();
    }

    public EntityArmorStand getStand() {
      return stand;
    }

    public void setStand(EntityArmorStand stand) {
      this.stand = stand;
    }

    /**
     * Requires a stand; callers check getStand first.
     */
    public int getStandId() {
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
