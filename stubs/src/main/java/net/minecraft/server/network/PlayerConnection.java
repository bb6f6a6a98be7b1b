// Stand-in for the server's PlayerConnection (1.17+): hands every packet to the Bukkit player it belongs to.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

import org.bukkit.host.HostPlayer;

public class PlayerConnection {

    private final HostPlayer player;

    public PlayerConnection(HostPlayer player) {
        this.player = player;
    }

    public void sendPacket(Packet<?> packet) {
        player.receivePacket(packet);
    }

    /** a(packet) is sendPacket(packet) in 1.18. */
    public void a(Packet<?> packet) {
        sendPacket(packet);
    }
}
