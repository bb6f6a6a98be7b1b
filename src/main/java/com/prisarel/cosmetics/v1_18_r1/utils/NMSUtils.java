/*
 * Builds clientbound entity packets and delivers each one through sendPacket, either to a single
 * player or, when the target is null, to every online player. Most methods wrap one packet
 * constructor. The camera and mount packets are changed after construction by writing a private
 * field through reflection. Yaw and pitch are turned from degrees into single bytes before they
 * are sent. Subclasses call these protected helpers.
 */
package com.prisarel.cosmetics.v1_18_r1.utils;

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
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class NMSUtils {

    protected void sendCameraPacket(EntityPlayer player, int cameraId, Player target) {
        // A camera id of -1 sends the packet exactly as built from the player, with no reflective
        // rewrite.
        if (cameraId == -1) {
            sendPacket(new PacketPlayOutCamera(player), target);
            return;
        }
        try {
            PacketPlayOutCamera cameraPacket = new PacketPlayOutCamera(player);
            // Field "a" is overwritten with cameraId so the packet carries that id instead of the
            // one taken from the player. If the lookup or write fails, only the stack trace is
            // printed and no packet is sent, because the send is inside the try.
            Field cameraIdField = cameraPacket.getClass().getDeclaredField("a");
            cameraIdField.setAccessible(true);
            cameraIdField.set(cameraPacket, cameraId);
            // Accessibility is turned back off once the value has been written.
            cameraIdField.setAccessible(false);

            sendPacket(cameraPacket, target);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected void sendNamedEntitySpawnPacket(EntityHuman entity, @Nullable Player target){
        sendPacket(new PacketPlayOutNamedEntitySpawn(entity), target);
    }

    protected void sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction action, EntityPlayer entity, @Nullable Player target){
        sendPacket(new PacketPlayOutPlayerInfo(action, entity), target);
    }

    protected void sendMetadataPacket(int entityId, DataWatcher dataWatcher, @Nullable Player target){
        sendPacket(new PacketPlayOutEntityMetadata(entityId, dataWatcher, false), target);
    }

    protected void sendSpawnEntityLivingPacket(EntityLiving entity, Player target){
        sendPacket(new PacketPlayOutSpawnEntityLiving(entity), target);
    }

    protected void sendEquipmentPacket(int entityId, List<Pair<EnumItemSlot, ItemStack>> equipment, @Nullable Player target){
        sendPacket(new PacketPlayOutEntityEquipment(entityId, equipment), target);
    }

    protected void sendRotationPacket(EntityLiving entity, float yaw, @Nullable Player target){
        // A full turn of 360 degrees maps onto 256 steps. For example, 90 becomes 64, while 270
        // becomes 192, which the byte cast stores as -64 with the same bit pattern.
        byte finalYaw = (byte) ((yaw * 256f) / 360f);
        sendPacket(new PacketPlayOutEntityHeadRotation(entity, finalYaw), target);
    }

    protected void sendLookPacket(int entityId, float yaw, float pitch, @Nullable Player target){
        byte finalYaw = (byte) ((yaw * 256f) / 360f);
        // Pitch uses the same 256-steps-per-turn scaling as yaw, so -45 becomes -32.
        byte finalPitch = (byte) ((pitch * 256f) / 360f);
        sendPacket(new PacketPlayOutEntity.PacketPlayOutEntityLook(entityId, finalYaw, finalPitch, true), target);
    }

    protected void sendDestroyPacket(int entityId, @Nullable Player target){
        sendPacket(new PacketPlayOutEntityDestroy(entityId), target);
    }

    protected void sendMountPacket(EntityLiving vehicle, int passengerId, @Nullable Player target){
        PacketPlayOutMount mountPacket = new PacketPlayOutMount(vehicle);
        try {
            // Field "b" is replaced with a one-element array, so the packet lists passengerId as
            // the only rider. If the reflection fails, the trace is printed and the packet is
            // still sent with the passengers set by the constructor.
            Field passengersField = mountPacket.getClass().getDeclaredField("b");
            passengersField.setAccessible(true);
            passengersField.set(mountPacket, new int[] { passengerId });
            passengersField.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        sendPacket(mountPacket, target);
    }

    protected void sendMountPacket(Player vehicle, int passengerId, @Nullable Player target){
        // The Bukkit player is cast to CraftEntity to reach its server entity, which the packet
        // constructor needs. From there the steps match the EntityLiving overload.
        Entity craftEntity = ((CraftEntity)vehicle).getHandle();
        PacketPlayOutMount mountPacket = new PacketPlayOutMount(craftEntity);
        try {
            Field passengersField = mountPacket.getClass().getDeclaredField("b");
            passengersField.setAccessible(true);
            passengersField.set(mountPacket, new int[] { passengerId });
            passengersField.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        sendPacket(mountPacket, target);
    }

    protected void sendPacket(Packet<?> packet, Player target) {
        // A null target broadcasts the packet, and each online player is cast to CraftPlayer to
        // reach its handle.
        if (target == null) {
            Bukkit.getOnlinePlayers().forEach(online -> {
                ((CraftPlayer) online).getHandle().b.a(packet);
            });
            // The return stops a broadcast packet from also being sent to the null target below.
            return;
        }
        ((CraftPlayer) target).getHandle().b.a(packet);
    }
}
