// Stand-in helper: the one view of every version's packet stand-ins that tests read.
package org.bukkit.host;

import java.util.Map;

import org.bukkit.inventory.ItemStack;

public interface HostPacket {

    /** The entity the packet is about, or -1 when it is about none. */
    int entityId();

    /** Destroyed ids for a destroy packet, passengers for a mount packet, otherwise empty. */
    default int[] entityIds() {
        return new int[0];
    }

    /** Slot name (e.g. "HEAD") to a Bukkit copy of the item, for equipment packets. */
    default Map<String, ItemStack> equipment() {
        return Map.of();
    }

    /** One line: the simple class name and the packet's data. */
    String describe();
}
