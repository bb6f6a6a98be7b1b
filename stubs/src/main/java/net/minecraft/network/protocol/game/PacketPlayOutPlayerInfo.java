// Stand-in for the server's PacketPlayOutPlayerInfo (1.17+, obfuscated actions keep their plain names): tab-list entries.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.level.EnumGamemode;

public class PacketPlayOutPlayerInfo implements Packet<Object> {

    private final EnumPlayerInfoAction a;
    private List<PlayerInfoData> b;
    /** The id of the entity the packet was built from. */
    private final int entityId;

    /**
     * Takes a single player, unlike the server's class, which also accepts several players
     * (varargs or a collection) in one packet.
     */
    public PacketPlayOutPlayerInfo(EnumPlayerInfoAction action, EntityPlayer player) {
        this.a = action;
        this.b = new ArrayList<>(List.of(
                new PlayerInfoData(player.getProfile(), player.e, player.gameMode(), player.listName)));
        this.entityId = player.getId();
    }

    @Override
    public int entityId() {
        return entityId;
    }

    @Override
    public String describe() {
        return "PacketPlayOutPlayerInfo " + a.actionName + " " + b.stream()
                .map(data -> data.profile.getName() + "/" + data.profile.getId() + "/" + data.gameMode.modeName()
                        + data.profile.getProperties().get("textures").stream().map(p -> "/skin=" + p.getValue()).collect(Collectors.joining()))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * Has no c or d, the latency and display-name update actions that the server's enum lists
     * between b and e.
     */
    public enum EnumPlayerInfoAction {
        a("ADD_PLAYER"),
        b("UPDATE_GAME_MODE"),
        e("REMOVE_PLAYER");

        private final String actionName;

        EnumPlayerInfoAction(String actionName) {
            this.actionName = actionName;
        }
    }

    /** One tab-list entry. */
    public static class PlayerInfoData {

        private final GameProfile profile;
        private final int latency;
        private final EnumGamemode gameMode;
        private final String listName;

        public PlayerInfoData(GameProfile profile, int latency, EnumGamemode gameMode, String listName) {
            this.profile = profile;
            this.latency = latency;
            this.gameMode = gameMode;
            this.listName = listName;
        }
    }
}
