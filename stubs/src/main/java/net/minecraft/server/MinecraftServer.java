// Stand-in for the server's MinecraftServer (1.17+): only passed along when making an EntityPlayer.
package net.minecraft.server;

public class MinecraftServer {
}
