// Stand-in for the server's PacketPlayOutPlayerInfo (1.16.5): tab-list entries.
package net.minecraft.server.v1_16_R3;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PacketPlayOutPlayerInfo implements Packet<Object> {

    private final EnumPlayerInfoAction a;
    private List<PlayerInfoData> b;
    /** The id of the entity the packet was built from. */
    private final int entityId;

    /**
     * Takes one player, while the server's constructor takes any number of players as varargs.
     */
    public PacketPlayOutPlayerInfo(EnumPlayerInfoAction action, EntityPlayer player) {
        this.a = action;
        this.b = new ArrayList<>(List.of(
                this.new PlayerInfoData(player.getProfile(), player.ping, player.gameMode(), player.listName)));
        this.entityId = player.getId();
    }

    @Override
    public int entityId() {
        return entityId;
    }

    @Override
    public String describe() {
        return "PacketPlayOutPlayerInfo " + a.name() + " " + b.stream()
                .map(data -> data.profile.getName() + "/" + data.profile.getId() + "/" + data.gameMode.name()
                        + data.profile.getProperties().get("textures").stream().map(p -> "/skin=" + p.getValue()).collect(Collectors.joining()))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    @Override
    public String toString() {
        return describe();
    }

    public enum EnumPlayerInfoAction {
        /**
         * The server's enum also has UPDATE_LATENCY and UPDATE_DISPLAY_NAME.
         */
        ADD_PLAYER, UPDATE_GAME_MODE, REMOVE_PLAYER
    }

    /** One tab-list entry (an inner class in 1.16). */
    public class PlayerInfoData {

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
