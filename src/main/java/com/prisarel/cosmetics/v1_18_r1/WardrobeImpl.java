/*
 * Shows a player a private wardrobe preview made of client-only entities and tracks that state per
 * player. spawnModel creates a fake player that copies the viewer's skin, announces it only to
 * that viewer, stores it in dataMap, then starts rotate and camera. Those two methods and every
 * equip and remove method look up the entry that spawnModel stored, so spawnModel must run first.
 * destroy removes the entry at once and, after a delay, returns the view and tells the client to
 * drop the entities. Each entity is sent through NMSUtils packets to the one viewer and never
 * added to the world.
 */
package com.prisarel.cosmetics.v1_18_r1;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.datafixers.util.Pair;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.nms.wardrobe.Model;
import com.prisarel.cosmetics.api.nms.wardrobe.Wardrobe;
import com.prisarel.cosmetics.api.nms.wardrobe.utils.WardrobeLocation;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.inventory.colorselection.ColorUtils;
import com.prisarel.cosmetics.v1_18_r1.utils.NMSUtils;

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
import org.bukkit.craftbukkit.v1_18_R1.CraftServer;
import org.bukkit.craftbukkit.v1_18_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class WardrobeImpl extends NMSUtils implements Wardrobe {

	/**
	 * One session per viewer, keyed by the Player object. An entry exists from spawnModel until
	 * destroy removes it.
	 */
	private final Map<Player, NMSModel> dataMap = new HashMap<>();

	@Override
	public Model getModel(Player player) {
		// Valid only while the player has a session; otherwise get returns null and the call
		// throws.
		return dataMap.get(player).getModel();
	}

	@SuppressWarnings({"unchecked", "rawtypes", "PatternVariableCanBeUsed"})
	@Override
	public void spawnModel(Player player, WardrobeLocation wardrobeLocation) {
	    // A second spawn for a player already in the wardrobe does nothing, so one player never
	    // gets two models or rotate tasks.
	    if (this.dataMap.containsKey(player)){
	        return;
        }
		MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
		WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
		// Random UUID with the viewer's name, so the fake player is a separate profile that only
		// looks like the viewer.
		EntityPlayer npc = new EntityPlayer(server, world, new GameProfile(UUID.randomUUID(), player.getName()));

		Location location = wardrobeLocation.modelLocation();
		npc.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

		EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
		GameProfile profile = craftPlayer.fp();

		String texture = null;
		String signature = null;

		// The loop overwrites on each pass, so if several textures properties exist the last one
		// is copied.
		for (Property property : profile.getProperties().get("textures")) {
			texture = property.getValue();
			signature = property.getSignature();
		}

		// The skin is copied only when both value and signature are present. Otherwise the fake
		// player keeps its bare profile.
		if (texture != null && signature != null) {
			npc.fp().getProperties().put("textures", new Property("textures", texture, signature));
		}

		// Info is sent before the spawn packets so the client already knows the profile when the
		// entity appears.
		this.sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.a, npc, player);
		this.sendNamedEntitySpawnPacket(npc, player);
		this.sendSpawnEntityLivingPacket(npc, player);

		// Stored before rotate and camera because both read the entry back from dataMap.
		this.dataMap.put(player, new NMSModel(npc, wardrobeLocation));

		this.rotate(player);
		this.camera(player);
	}

	@Override
	public void equipBackpack(Player player, CosmeticItem cosmeticItem, Color color) {
		NMSModel data = this.dataMap.get(player);
		// Clears any current backpack first, so its stand is destroyed on the client and its task
		// is cancelled before a new stand replaces it.
		if (data.getModel().getBackpack() != null) {
			this.removeBackpack(player);
		}

		WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
		EntityArmorStand stand = new EntityArmorStand(EntityTypes.c, worldServer);
		Location location = data.getModel().getWardrobeLocation().modelLocation();
		ItemStack stack = cosmeticItem.getCosmeticItem();
		// With a color, a tinted item from ColorUtils is shown in place of the plain cosmetic
		// item. Null keeps the original.
		if (color != null){
			stack = ColorUtils.createItem(color, cosmeticItem.getCosmeticItem());
		}

		stand.a(location.getX(), location.getY(), location.getZ(), 0, 0);
		stand.r(false);
		stand.j(true);
		stand.t(true);
		stand.collides = false;

		List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipment = Collections.singletonList(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(stack)));
		// Spawn comes first, then equipment and metadata for that id, then the mount onto the fake
		// player, which needs both ids to exist on the client.
		this.sendSpawnEntityLivingPacket(stand, player);
		this.sendEquipmentPacket(stand.ae(), equipment, player);
		this.sendMetadataPacket(stand.ae(), stand.ai(), player);
		this.sendMountPacket(data.getNPC(), stand.ae(), player);

		data.setStand(stand);
		data.getModel().setBackpack(cosmeticItem);
		data.getModel().setBackpackColor(color);
	}

	@Override
	public void removeBackpack(Player player) {
		NMSModel data = this.dataMap.get(player);
		data.getModel().setBackpack(null);
		data.getModel().setBackpackColor(null);
		// The destroy packet uses the stand's id, so it is sent only while a stand exists.
		// getStandId would fail on null.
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
		// Replacing a helmet goes through removeHelmet first, which sends an air item, before the
		// new item is sent to the same slot.
		if (data.getModel().getHelmet() != null) {
			this.removeHelmet(player);
		}

		ItemStack stack = cosmeticItem.getCosmeticItem();
		if (color != null){
			stack = ColorUtils.createItem(color, cosmeticItem.getCosmeticItem());
		}

		data.getModel().setHelmet(cosmeticItem);
		data.getModel().setHelmetColor(color);

		List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipment = Collections.singletonList(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(stack)));
		this.sendEquipmentPacket(data.getNPCId(), equipment, player);
	}

	@Override
	public void removeHelmet(Player player) {
		NMSModel data = this.dataMap.get(player);
		data.getModel().setHelmet(null);
		data.getModel().setHelmetColor(null);
		// An air stack sent to the slot the helmet used clears it on the client.
		ItemStack item = new ItemStack(Material.AIR);
		List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipment = Collections.singletonList(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(item)));
		this.sendEquipmentPacket(data.getNPCId(), equipment, player);
	}

	@Override
	public void rotate(Player player) {
		NMSModel data = this.dataMap.get(player);
		// Holds the yaw between timer runs. It starts at 0 and each run moves it by rotationSpeed
		// through getNextYaw.
		AtomicInteger atomic = new AtomicInteger();
		int rotationSpeed = ConfigValue.WARDROBE_ROTATION_SPEED;

		BukkitTask rotateTask = Executor.asyncTimer(0L, 1L, () -> {
			Location location = data.getModel().getWardrobeLocation().modelLocation().clone();
			int yaw = atomic.get();

			location.setYaw(yaw);
			this.sendLookPacket(data.getNPCId(), location.getYaw(), location.getPitch(), player);
			
			// The rotation packet uses an angle 30 below the current yaw. Example with speed 5 and
			// yaw 100: the look packet gets 100, this gets getNextYaw(70, 5) = 75, and the next
			// run starts at 105.
			location.setYaw(this.getNextYaw(yaw - 30, rotationSpeed));
			this.sendRotationPacket(data.getNPC(), location.getYaw(), player);
			
			atomic.set(this.getNextYaw(yaw, rotationSpeed));
			
			EntityArmorStand stand = data.getStand();
			if (stand != null) {
				// The backpack stand turns with the model so it stays aligned. It is checked each
				// run because it may be added or removed while the timer runs.
				this.sendRotationPacket(stand, yaw, player);
			}
		});

		data.setRotateTask(rotateTask);
	}

	@Override
	public void camera(Player player) {
		NMSModel data = this.dataMap.get(player);
		try {
			// The real game mode changes on the server. The info packet below sends the client a
			// separate entry for its own profile.
			player.setGameMode(GameMode.SPECTATOR);

			EntityPlayer craftPlayer = ((CraftPlayer) player).getHandle();
			PacketPlayOutPlayerInfo packetInfo = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, craftPlayer);
			// The list built by the constructor in the packet's declared field "b" is replaced by
			// reflection with one entry that holds a different game mode constant.
			Field field = packetInfo.getClass().getDeclaredField("b");
			field.setAccessible(true);
			List<PacketPlayOutPlayerInfo.PlayerInfoData> list = new ArrayList<>();
			list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(
					craftPlayer.fp(),
					craftPlayer.e,
					EnumGamemode.b,
					craftPlayer.listName));
			field.set(packetInfo, list);
			field.setAccessible(false);
			this.sendPacket(packetInfo, player);
			this.sendPacket(new PacketPlayOutGameStateChange(new PacketPlayOutGameStateChange.a(3), 3.0f), player);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
		}

		WorldServer worldServer = ((CraftWorld) player.getWorld()).getHandle();
		EntityArmorStand stand = new EntityArmorStand(EntityTypes.c, worldServer);

		Location location = data.getModel().getWardrobeLocation().enterLocation().clone();

		// The camera stand sits at the enter location, lowered by WARDROBE_ELEVATION_REDUCE, and
		// keeps that location's yaw and pitch.
		stand.a(location.getX(),
				location.getY() - ConfigValue.WARDROBE_ELEVATION_REDUCE,
				location.getZ(),
				location.getYaw(),
				location.getPitch());
		stand.r(false);
		stand.j(true);
		stand.collides = false;
		this.sendSpawnEntityLivingPacket(stand, player);
		this.sendMetadataPacket(stand.ae(), stand.ai(), player);
		this.sendCameraPacket(((CraftPlayer) player).getHandle(), stand.ae(), player);

		// Saved so destroy can send a destroy packet for the camera stand.
		data.setCameraId(stand.ae());
	}

	@Override
	public void destroy(Player player) {
		// Removed at once, so isInWardrobe is false during the delay and a new spawnModel can
		// start a fresh session.
		NMSModel data = this.dataMap.remove(player);

		// Delay of 6 plus WARDROBE_FADE_IN in Executor's units. The lambda keeps the removed
		// entry, so it cleans up only this session's entities even if a new one has begun.
		Executor.syncLater(6L + ConfigValue.WARDROBE_FADE_IN, () -> {
			// A player who entered again by now keeps the new session's place and camera.
			if (!this.dataMap.containsKey(player)) {
				player.teleport(data.getModel().getWardrobeLocation().exitLocation());
				// An id of -1 is passed to return the view from the camera stand.
				this.sendCameraPacket(((CraftPlayer) player).getHandle(), -1, player);
			}

			this.sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.e, data.getNPC(), player);
			this.sendDestroyPacket(data.getNPCId(), player);
			this.sendDestroyPacket(data.getCameraId(), player);

			if (data.getStand() != null) {
				this.sendDestroyPacket(data.getStandId(), player);
			}

			if (data.getRotateTask() != null) {
				data.getRotateTask().cancel();
				data.setRotateTask(null);
			}
		});
	}

	@Override
	public void destroyAll() {
		// destroy() removes entries, so iterate over a copy
		new ArrayList<>(this.dataMap.keySet()).forEach(this::destroy);
	}

	@Override
	public boolean isInWardrobe(Player player) {
		return this.dataMap.containsKey(player);
	}

	private int getNextYaw(int current, int rotationSpeed) {
		// Wraps to -179 once the sum would pass 179. Example: 170 with speed 15 gives 185, so
		// -179. 0 with speed 5 gives 5.
		if (current + rotationSpeed > 179) {
			return -179;
		} else {
			return current + rotationSpeed;
		}
	}

	/**
	 * Per-player state: the fake player, the optional backpack stand, the cosmetic Model, the
	 * timer tasks and the camera stand id.
	 */
	public class NMSModel {

		private final EntityPlayer npc;
		private EntityArmorStand stand;
		private final Model model;
		private BukkitTask rotateTask;
		private BukkitTask backpackTask;
		private int cameraId;

		public NMSModel(EntityPlayer npc, WardrobeLocation wardrobeLocation) {
			this.npc = npc;
			this.model = new Model(wardrobeLocation);
		}

		public EntityPlayer getNPC() {
			return this.npc;
		}

		public int getNPCId() {
			return this.npc.ae();
		}

		public EntityArmorStand getStand() {
			return this.stand;
		}

		public void setStand(EntityArmorStand stand) {
			this.stand = stand;
		}

		public int getStandId() {
			// Throws when no stand is set, so callers check getStand first.
			return this.stand.ae();
		}

		public Model getModel() {
			return this.model;
		}

		public BukkitTask getRotateTask() {
			return this.rotateTask;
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
			return this.cameraId;
		}

		public void setCameraId(int cameraId) {
			this.cameraId = cameraId;
		}

	}

}
