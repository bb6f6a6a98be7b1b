// Stand-in for the server's EntityHuman (1.17+): a player-type entity with a game profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.EntityLiving;

public abstract class EntityHuman extends EntityLiving {

    private final GameProfile profile;

    protected EntityHuman(int id, GameProfile profile) {
        super("PLAYER", id);
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** fp() is getProfile() in 1.18.1. */
    public GameProfile fp() {
        return getProfile();
    }

    /** fq() is getProfile() in 1.18.2. */
    public GameProfile fq() {
        return getProfile();
    }
}
