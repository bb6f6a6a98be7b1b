// Stand-in for the server's DataWatcher (1.17+): an entity's synced values, sent in metadata packets.
package net.minecraft.network.syncher;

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
