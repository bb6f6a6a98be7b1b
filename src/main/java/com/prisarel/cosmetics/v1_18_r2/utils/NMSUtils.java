/*
 * Builds client-bound entity packets and sends them through sendPacket. These cover spawning,
 * player info, metadata, equipment, head and body rotation, mounting, destroying and switching the
 * camera. Each send method passes a Player viewer down to sendPacket. A null viewer delivers the
 * same packet instance to every online player; otherwise only that viewer gets it. The camera and
 * mount packets have a private field overwritten by reflection after construction, so they carry
 * ids other than the ones their constructor takes from its entity argument. All casts assume the
 * CraftBukkit v1_18_R2 implementation classes.
 */
package com.prisarel.cosmetics.v1_18_r2.utils;

import com.mojang.datafixers.util.Pair;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntity;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutPlayerInfo;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.ItemStack;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class NMSUtils {

    protected void sendCameraPacket(EntityPlayer entityPlayer, int id, Player viewer){
        // An id of -1 means no override, so the packet goes out exactly as constructed from
        // entityPlayer.
        if(id == -1){
            sendPacket(new PacketPlayOutCamera(entityPlayer), viewer);
            return;
        }
        try {
            PacketPlayOutCamera packet = new PacketPlayOutCamera(entityPlayer);
            // The field named "a" is looked up by its declared name on the packet's runtime class
            // and set to id. If the lookup or write fails, the stack trace is printed and nothing
            // is sent, unlike the mount methods.
            Field cameraField = packet.getClass().getDeclaredField("a");
            cameraField.setAccessible(true);
            cameraField.set(packet, id);
            // Accessibility is turned back off once the value has been written.
            cameraField.setAccessible(false);
            sendPacket(packet, viewer);
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    protected void sendNamedEntitySpawnPacket(EntityHuman entityHuman, @Nullable Player viewer){
        sendPacket(new PacketPlayOutNamedEntitySpawn(entityHuman), viewer);
    }

    protected void sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction action, EntityPlayer entityPlayer, @Nullable Player viewer){
        sendPacket(new PacketPlayOutPlayerInfo(action, entityPlayer), viewer);
    }

    protected void sendMetadataPacket(int entityID, DataWatcher dataWatcher, @Nullable Player viewer){
        sendPacket(new PacketPlayOutEntityMetadata(entityID, dataWatcher, false), viewer);
    }

    protected void sendSpawnEntityLivingPacket(EntityLiving entityLiving, Player viewer){
        sendPacket(new PacketPlayOutSpawnEntityLiving(entityLiving), viewer);
    }

    protected void sendEquipmentPacket(int entityID, List<Pair<EnumItemSlot, ItemStack>> equipmentList, @Nullable Player viewer){
        sendPacket(new PacketPlayOutEntityEquipment(entityID, equipmentList), viewer);
    }

    protected void sendRotationPacket(EntityLiving entityLiving, float yaw, @Nullable Player viewer){
        // Maps degrees onto a 256-step byte. For example, 90 gives 64, and 270 gives 192, which
        // the byte cast stores as -64. The cast truncates toward zero, and 360 wraps to 0.
        byte finalYaw = (byte) (yaw * 256.0F / 360.0F);
        // The head-rotation packet takes the converted byte, not the raw degrees.
        sendPacket(new PacketPlayOutEntityHeadRotation(entityLiving, finalYaw), viewer);
    }

    protected void sendLookPacket(int entityID, float yaw, float pitch, @Nullable Player viewer){
        // This uses the same degree-to-byte conversion as sendRotationPacket, applied to both
        // angles. For example, a pitch of -45 gives -32, and a yaw of 180 gives 128, which the
        // byte stores as -128.
        byte finalYaw = (byte) (yaw * 256.0F / 360.0F);
        byte finalPitch = (byte) (pitch * 256.0F / 360.0F);
        sendPacket(new PacketPlayOutEntity.PacketPlayOutEntityLook(entityID, finalYaw, finalPitch, true), viewer);
    }

    protected void sendDestroyPacket(int entityID, @Nullable Player viewer) {
        sendPacket(new PacketPlayOutEntityDestroy(entityID), viewer);
    }

    protected void sendMountPacket(EntityLiving entityLiving, int passengerId, @Nullable Player viewer) {
        // The packet is built from entityLiving, and then its field "b" is replaced with a
        // one-element int array that holds only passengerId. If the reflection fails, the stack
        // trace is printed and the unmodified packet is still sent.
        PacketPlayOutMount packet = new PacketPlayOutMount(entityLiving);
        try {
            Field passengersField = packet.getClass().getDeclaredField("b");
            passengersField.setAccessible(true);
            passengersField.set(packet, new int[]{passengerId});
            passengersField.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            ex.printStackTrace();
        }
        sendPacket(packet, viewer);
    }

    protected void sendMountPacket(Player player, int passengerId, @Nullable Player viewer) {
        // This does the same as the overload above, but unwraps a Bukkit Player to its server
        // entity through the CraftEntity handle.
        Entity entity = ((CraftEntity) player).getHandle();
        PacketPlayOutMount packet = new PacketPlayOutMount(entity);
        try {
            Field passengersField = packet.getClass().getDeclaredField("b");
            passengersField.setAccessible(true);
            passengersField.set(packet, new int[]{passengerId});
            passengersField.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            ex.printStackTrace();
        }
        sendPacket(packet, viewer);
    }

    /**
     * The viewer parameter is not annotated, but null is the broadcast case that the other methods
     * rely on.
     */
    protected void sendPacket(Packet<?> packet, Player viewer){
        // The online-player set is read at call time, so players who join later never receive this
        // packet.
        if(viewer == null){
            Bukkit.getOnlinePlayers().forEach(player -> {
                ((CraftPlayer) player).getHandle().b.a(packet);
            });
            return;
        }
        ((CraftPlayer) viewer).getHandle().b.a(packet);
    }

}
