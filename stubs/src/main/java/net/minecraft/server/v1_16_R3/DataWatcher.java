// Stand-in for the server's DataWatcher (1.16.5): an entity's synced values, sent in metadata packets.
package net.minecraft.server.v1_16_R3;

import java.util.Map;
import java.util.TreeMap;

public class DataWatcher {

    private final Map<String, Object> values = new TreeMap<>();

    public void set(String key, Object value) {
        values.put(key, value);
    }

    /** A copy of the current values, by name. */
    public Map<String, Object> values() {
        return new TreeMap<>(values);
    }
}
