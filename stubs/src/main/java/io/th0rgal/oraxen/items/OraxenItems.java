// Stand-in for the Oraxen plugin's OraxenItems (the registered custom items by id).
package io.th0rgal.oraxen.items;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public final class OraxenItems {

    private static final Map<String, ItemBuilder> ITEMS = new HashMap<>();

    private OraxenItems() {
    }

    public static ItemBuilder getItemById(String id) {
        return ITEMS.get(id);
    }

    // Host side: registers an item under the id, with the custom model data of its Oraxen meta.
    public static void register(String id, ItemStack item, int customModelData) {
        ITEMS.put(id, new ItemBuilder(item, new OraxenMeta(customModelData)));
    }

    public static void clear() {
        ITEMS.clear();
    }
}
