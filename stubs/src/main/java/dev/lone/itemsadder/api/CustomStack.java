// Stand-in for the ItemsAdder plugin's CustomStack (the registered custom items by namespaced id).
package dev.lone.itemsadder.api;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class CustomStack {

    private static final Map<String, ItemStack> ITEMS = new HashMap<>();
    private final ItemStack stack;

    private CustomStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    public static CustomStack getInstance(String id) {
        ItemStack item = ITEMS.get(id);
        return item == null ? null : new CustomStack(item);
    }

    public ItemStack getItemStack() {
        return stack.clone();
    }

    // Host side: registers an item under the id, e.g. "myitems:hat".
    public static void register(String id, ItemStack item) {
        ITEMS.put(id, item.clone());
    }

    public static void clear() {
        ITEMS.clear();
    }
}
