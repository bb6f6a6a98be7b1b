/*
 * Builds clientbound packets from server-side entities or ids and delivers them all through
 * sendPacket, which writes to one player's connection or, when the target is null, to every player
 * online at that moment. Subclasses call the protected helpers in whatever order their cosmetic
 * needs. The camera and mount packets are first built from an entity, and then a declared field is
 * overwritten by reflection so that the packet carries a given id instead. Yaw and pitch arrive in
 * degrees and are packed into one byte each, with 256 steps covering a full turn.
 */
package com.prisarel.cosmetics.v1_17_r1.utils;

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
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class NMSUtils {

    /**
     * A cameraId of -1 sends the packet exactly as built from player. Any other value is written
     * into the declared field "a" before sending. If that field is missing or cannot be written,
     * the stack trace is printed and nothing is sent.
     */
    protected void sendCameraPacket(EntityPlayer player, int cameraId, Player target) {
        if (cameraId == -1) {
            sendPacket(new PacketPlayOutCamera(player), target);
            return;
        }
        try {
            PacketPlayOutCamera cameraPacket = new PacketPlayOutCamera(player);
            Field field = cameraPacket.getClass().getDeclaredField("a");
            // The field is not public, so access is opened only for the single write and closed
            // again right after it.
            field.setAccessible(true);
            field.set(cameraPacket, cameraId);
            field.setAccessible(false);
            this.sendPacket(cameraPacket, target);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected void sendNamedEntitySpawnPacket(EntityHuman entity, @Nullable Player target) {
        sendPacket(new PacketPlayOutNamedEntitySpawn(entity), target);
    }

    protected void sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction action, EntityPlayer entity, @Nullable Player target) {
        sendPacket(new PacketPlayOutPlayerInfo(action, entity), target);
    }

    protected void sendMetadataPacket(int entityId, DataWatcher dataWatcher, @Nullable Player target) {
        sendPacket(new PacketPlayOutEntityMetadata(entityId, dataWatcher, false), target);
    }

    protected void sendSpawnEntityLivingPacket(EntityLiving entity, Player target) {
        sendPacket(new PacketPlayOutSpawnEntityLiving(entity), target);
    }

    protected void sendEquipmentPacket(int entityId, List<Pair<EnumItemSlot, ItemStack>> equipment, @Nullable Player target) {
        sendPacket(new PacketPlayOutEntityEquipment(entityId, equipment), target);
    }

    protected void sendRotationPacket(EntityLiving entity, float yaw, @Nullable Player target) {
        // Degrees are scaled to 256 steps per turn and then narrowed to a byte. For example, 90°
        // gives 64.0 and then 64, while 180° gives 128, which wraps to -128 in the byte. Values
        // past 127 therefore come out negative.
        byte finalYaw = (byte) (yaw * 256.0F / 360.0F);
        sendPacket(new PacketPlayOutEntityHeadRotation(entity, finalYaw), target);
    }

    protected void sendLookPacket(int entityId, float yaw, float pitch, @Nullable Player target) {
        byte finalYaw = (byte) (yaw * 256.0F / 360.0F);
        // Pitch uses the same scaling: -45° gives -32 and 45° gives 32.
        byte finalPitch = (byte) (pitch * 256.0F / 360.0F);
        sendPacket(new PacketPlayOutEntity.PacketPlayOutEntityLook(entityId, finalYaw, finalPitch, true), target);
    }

    protected void sendDestroyPacket(int entityId, @Nullable Player target) {
        sendPacket(new PacketPlayOutEntityDestroy(entityId), target);
    }

    /**
     * The packet is built from vehicle, and then field "b" is replaced with a one-element array,
     * so passengerId is the only passenger listed. If the reflection fails, the trace is printed
     * and the packet is still sent with the values its constructor set.
     */
    protected void sendMountPacket(EntityLiving vehicle, int passengerId, @Nullable Player target) {
        PacketPlayOutMount mountPacket = new PacketPlayOutMount(vehicle);
        try {
            Field passengersField = mountPacket.getClass().getDeclaredField("b");
            passengersField.setAccessible(true);
            passengersField.set(mountPacket, new int[] {passengerId});
            passengersField.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        sendPacket(mountPacket, target);
    }

    /**
     * Same as the other overload, but it takes a Bukkit player and unwraps it through CraftEntity.
     * Passing a Player that is not a CraftEntity throws ClassCastException.
     */
    protected void sendMountPacket(Player vehicle, int passengerId, @Nullable Player target) {
        Entity craftEntity = ((CraftEntity) vehicle).getHandle();
        PacketPlayOutMount mountPacket = new PacketPlayOutMount(craftEntity);
        try {
            Field passengersField = mountPacket.getClass().getDeclaredField("b");
            passengersField.setAccessible(true);
            passengersField.set(mountPacket, new int[] {passengerId});
            passengersField.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        sendPacket(mountPacket, target);
    }

    /**
     * A null target broadcasts the same packet object to each player online when the call runs.
     * Later joiners do not get it unless a caller sends it again.
     */
    protected void sendPacket(Packet<?> packet, Player target) {
        if (target == null) {
            Bukkit.getOnlinePlayers().forEach(online -> ((CraftPlayer) online).getHandle().b.sendPacket(packet)); // broadcast
            return;
        }
        ((CraftPlayer) target).getHandle().b.sendPacket(packet);
    }

}
