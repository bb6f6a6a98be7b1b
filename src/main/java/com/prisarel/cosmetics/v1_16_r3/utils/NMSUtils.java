/*
 * Builds client-bound packets from the server's internal entity objects and sends them either to
 * one player or, when the target is null, to every online player through sendPacket. Each send
 * method wraps one packet type. The camera and mount helpers also overwrite a declared packet
 * field by reflection after construction, so the packet carries an id the constructor did not
 * take. Angles arrive as float degrees and are packed into one byte. No state is kept, so the
 * protected helpers may be called in any order.
 */
package com.prisarel.cosmetics.v1_16_r3.utils;

import com.mojang.datafixers.util.Pair;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.server.v1_16_R3.DataWatcher;
import net.minecraft.server.v1_16_R3.Entity;
import net.minecraft.server.v1_16_R3.EntityHuman;
import net.minecraft.server.v1_16_R3.EntityLiving;
import net.minecraft.server.v1_16_R3.EntityPlayer;
import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.ItemStack;
import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutCamera;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntity;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityHeadRotation;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R3.PacketPlayOutMount;
import net.minecraft.server.v1_16_R3.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_16_R3.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntityLiving;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class NMSUtils {

    /**
     * An id of -1 sends the camera packet exactly as built from player. Any other id is written
     * into the packet's declared field a by reflection. If that field is missing or not writable,
     * the stack trace is printed and nothing is sent.
     */
    protected void sendCameraPacket(EntityPlayer player, int id, Player target){
        if(id == -1){
            this.sendPacket(new PacketPlayOutCamera(player),target);
            return;
        }
        try{
            PacketPlayOutCamera packet = new PacketPlayOutCamera(player);
            Field field = packet.getClass().getDeclaredField("a");
            field.setAccessible(true);
            field.set(packet, id);
            field.setAccessible(false);
            this.sendPacket(packet,target);
        }catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
        }
    }

    protected void sendNamedEntitySpawnPacket(EntityHuman entity, @Nullable Player target){
        this.sendPacket(new PacketPlayOutNamedEntitySpawn(entity),target);
    }

    protected void sendPlayerInfoPacket(PacketPlayOutPlayerInfo.EnumPlayerInfoAction action, EntityPlayer entity, @Nullable Player target){
        this.sendPacket(new PacketPlayOutPlayerInfo(action,entity),target);
    }

    protected void sendMetadataPacket(int entityId, DataWatcher dataWatcher, @Nullable Player target){
        this.sendPacket(new PacketPlayOutEntityMetadata(entityId,dataWatcher,false),target);
    }

    protected void sendSpawnEntityLivingPacket(EntityLiving entity, Player target){
        this.sendPacket(new PacketPlayOutSpawnEntityLiving(entity),target);
    }

    protected void sendEquipmentPacket(int entityId, List<Pair<EnumItemSlot, ItemStack>> equipment, @Nullable Player target){
        this.sendPacket(new PacketPlayOutEntityEquipment(entityId, equipment),target);
    }

    protected void sendRotationPacket(EntityLiving entity, float yaw, @Nullable Player target){
        // Maps degrees onto 256 steps per full turn. For example, 90 gives 64.0, which is cast to
        // 64. 270 gives 192, which the narrowing to byte turns into -64: the same angle modulo
        // 256.
        byte finalYaw = (byte) ((yaw * 256.0F) / 360.0F);
        this.sendPacket(new PacketPlayOutEntityHeadRotation(entity, finalYaw),target);
    }

    protected void sendLookPacket(int entityId, float yaw, float pitch, @Nullable Player target){
        byte finalYaw = (byte) ((yaw * 256.0F) / 360.0F);
        // Pitch uses the same scale as yaw, so 45 becomes 32.
        byte finalPitch = (byte) ((pitch * 256.0F) / 360.0F);
        this.sendPacket(new PacketPlayOutEntity.PacketPlayOutEntityLook(entityId,finalYaw,finalPitch,true),target);
    }

    protected void sendDestroyPacket(int entityId, @Nullable Player target){
        this.sendPacket(new PacketPlayOutEntityDestroy(entityId),target);
    }

    protected void sendMountPacket(EntityLiving vehicle, int passengerId, @Nullable Player target){
        // The packet is built from vehicle, then its declared field b is replaced with a
        // one-element array holding passengerId. If reflection fails, the error is printed and the
        // packet is still sent as constructed.
        PacketPlayOutMount packet = new PacketPlayOutMount(vehicle);
        try{
            Field field = packet.getClass().getDeclaredField("b");
            field.setAccessible(true);
            field.set(packet,new int[]{passengerId});
            field.setAccessible(false);
        }catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
        }
        this.sendPacket(packet,target);
    }

    /**
     * Same steps as the overload above, but takes a Bukkit player and unwraps it to its server
     * entity first.
     */
    protected void sendMountPacket(Player vehicle, int passengerId, @Nullable Player target){
        Entity entity = ((CraftEntity) vehicle).getHandle();
        PacketPlayOutMount packet = new PacketPlayOutMount(entity);
        try{
            Field field = packet.getClass().getDeclaredField("b");
            field.setAccessible(true);
            field.set(packet,new int[]{passengerId});
            field.setAccessible(false);
        }catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
        }
        this.sendPacket(packet,target);
    }

    protected void sendPacket(Packet<?> packet, @Nullable Player target){
        // A null target sends the same packet instance to every player online at this moment.
        // Otherwise it goes to target's connection only.
        if(target == null){
            Bukkit.getOnlinePlayers().forEach(online -> ((CraftPlayer) online).getHandle().playerConnection.sendPacket(packet));
            return;
        }
        ((CraftPlayer) target).getHandle().playerConnection.sendPacket(packet);
    }

}
