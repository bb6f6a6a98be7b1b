// Stand-in for the server's EntityPlayer (1.17+): an online player's server side, or a plugin-made NPC.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.Location;
import org.bukkit.host.HostPlayer;
import org.bukkit.host.HostServer;
import org.bukkit.inventory.EquipmentSlot;

public class EntityPlayer extends EntityHuman {

    /** The Bukkit player behind this entity; null for an NPC made with the public constructor. */
    private final HostPlayer bukkit;
    /** b is the connection (playerConnection); null for an NPC, which no client is behind. */
    public PlayerConnection b;
    /** e is the ping in milliseconds. */
    public int e;
    /** The name shown in the tab list; null means the player's own name. */
    public String listName;

    /** An NPC: its own id, profile and position. */
    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile) {
        super(HostServer.nextEntityId(), profile);
        this.bukkit = null;
    }

    /** The handle of a Bukkit player: same id, its UUID and name, and its position. */
    public EntityPlayer(HostPlayer bukkit) {
        super(bukkit.getEntityId(), new GameProfile(bukkit.getUniqueId(), bukkit.getName()));
        this.bukkit = bukkit;
        this.b = new PlayerConnection(bukkit);
    }

    @Override
    public Location position() {
        return bukkit == null ? super.position() : bukkit.getLocation();
    }

    /** What the player wears in the slot; an NPC wears nothing. */
    public ItemStack getEquipment(EnumItemSlot slot) {
        return new ItemStack(bukkit == null ? null
                : bukkit.getInventory().getItem(EquipmentSlot.valueOf(slot.slotName())));
    }

    /** b(slot) is getEquipment(slot) in 1.18. */
    public ItemStack b(EnumItemSlot slot) {
        return getEquipment(slot);
    }

    public EnumGamemode gameMode() {
        return EnumGamemode.byName(bukkit == null ? "SURVIVAL" : bukkit.getGameMode().name());
    }
}
