// Stand-in for the server's PlayerInteractManager (1.16.5): only passed along when making an EntityPlayer.
package net.minecraft.server.v1_16_R3;

public class PlayerInteractManager {

    public PlayerInteractManager(WorldServer world) {
    }
}
