// Stand-in for the server's EntityPlayer (1.16.5): an online player's server side, or a plugin-made NPC.
package net.minecraft.server.v1_16_R3;

import com.mojang.authlib.GameProfile;

import org.bukkit.Location;
import org.bukkit.host.HostPlayer;
import org.bukkit.host.HostServer;
import org.bukkit.inventory.EquipmentSlot;

public class EntityPlayer extends EntityHuman {

    /** The Bukkit player behind this entity; null for an NPC made with the public constructor. */
    private final HostPlayer bukkit;
    /** Null for an NPC, which no client is behind. */
    public PlayerConnection playerConnection;
    /** In milliseconds. */
    public int ping;
    /** The name shown in the tab list; null means the player's own name. */
    public String listName;

    /** An NPC: its own id, profile and position. */
    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile,
            PlayerInteractManager interactManager) {
        super(HostServer.nextEntityId(), profile);
        this.bukkit = null;
    }

    /** The handle of a Bukkit player: same id, its UUID and name, and its position. */
    public EntityPlayer(HostPlayer bukkit) {
        super(bukkit.getEntityId(), new GameProfile(bukkit.getUniqueId(), bukkit.getName()));
        this.bukkit = bukkit;
        this.playerConnection = new PlayerConnection(bukkit);
    }

    @Override
    public Location position() {
        return bukkit == null ? super.position() : bukkit.getLocation();
    }

    /** What the player wears in the slot; an NPC wears nothing. */
    public ItemStack getEquipment(EnumItemSlot slot) {
        return new ItemStack(bukkit == null ? null
                : bukkit.getInventory().getItem(EquipmentSlot.valueOf(slot.name())));
    }

    public EnumGamemode gameMode() {
        return bukkit == null ? EnumGamemode.SURVIVAL : EnumGamemode.valueOf(bukkit.getGameMode().name());
    }
}
