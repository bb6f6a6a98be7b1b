// Stand-in for the server's PlayerConnection (1.16.5): hands every packet to the Bukkit player it belongs to.
package net.minecraft.server.v1_16_R3;

import org.bukkit.host.HostPlayer;

public class PlayerConnection {

    private final HostPlayer player;

    public PlayerConnection(HostPlayer player) {
        this.player = player;
    }

    public void sendPacket(Packet<?> packet) {
        player.receivePacket(packet);
    }

}
