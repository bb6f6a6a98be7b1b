// Stand-in for the server's Packet (1.16.5): a message to a client; every stand-in packet is a HostPacket.
package net.minecraft.server.v1_16_R3;

import org.bukkit.host.HostPacket;

/** T is the listener type that handles the packet on the real server; unused here. */
public interface Packet<T> extends HostPacket {
}
