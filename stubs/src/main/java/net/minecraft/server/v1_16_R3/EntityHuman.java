// Stand-in for the server's EntityHuman (1.16.5): a player-type entity with a game profile.
package net.minecraft.server.v1_16_R3;

import com.mojang.authlib.GameProfile;

public abstract class EntityHuman extends EntityLiving {

    private final GameProfile profile;

    protected EntityHuman(int id, GameProfile profile) {
        super("PLAYER", id);
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

}
