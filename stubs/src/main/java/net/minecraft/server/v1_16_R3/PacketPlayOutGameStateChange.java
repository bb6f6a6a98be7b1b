// Stand-in for the server's PacketPlayOutGameStateChange (1.16.5): a game state event (3 = game mode change).
package net.minecraft.server.v1_16_R3;

public class PacketPlayOutGameStateChange implements Packet<Object> {

    private final a reason;
    private final float value;

    public PacketPlayOutGameStateChange(a reason, float value) {
        this.reason = reason;
        this.value = value;
    }

    @Override
    public int entityId() {
        return -1;
    }

    @Override
    public String describe() {
        return "PacketPlayOutGameStateChange reason=" + reason.id + " value=" + value;
    }

    @Override
    public String toString() {
        return describe();
    }

    /** The kind of state change, by its number. */
    public static class a {

        private final int id;

        public a(int id) {
            this.id = id;
        }
    }
}
