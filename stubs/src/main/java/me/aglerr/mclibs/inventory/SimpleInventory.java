// Stand-in for the MCLibs helper library's SimpleInventory (a menu with per-slot click handlers).
package me.aglerr.mclibs.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.aglerr.mclibs.libs.Common;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class SimpleInventory implements InventoryHolder {

    private final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> clickHandlers = new HashMap<>();
    private final List<Consumer<InventoryCloseEvent>> closeHandlers = new ArrayList<>();

    public SimpleInventory(int size, String title) {
        this.inventory = Bukkit.createInventory(this, size, Common.color(title));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setItem(int slot, ItemStack item) {
        setItem(slot, item, null);
    }

    public void setItem(int slot, ItemStack item, Consumer<InventoryClickEvent> handler) {
        inventory.setItem(slot, item);
        if (handler == null) {
            clickHandlers.remove(slot);
        } else {
            clickHandlers.put(slot, handler);
        }
    }

    public void setItems(int[] slots, ItemStack item, Consumer<InventoryClickEvent> handler) {
        for (int slot : slots) {
            setItem(slot, item, handler);
        }
    }

    public void addCloseHandler(Consumer<InventoryCloseEvent> handler) {
        closeHandlers.add(handler);
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    // Registered by MCLibs.init: cancels clicks in these menus and runs the handlers.
    public static final class Events implements Listener {

        @EventHandler
        public void onClick(InventoryClickEvent event) {
            if (!(event.getInventory().getHolder() instanceof SimpleInventory menu)) return;
            event.setCancelled(true);
            Consumer<InventoryClickEvent> handler = menu.clickHandlers.get(event.getRawSlot());
            if (handler != null) handler.accept(event);
        }

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            if (event.getInventory().getHolder() instanceof SimpleInventory menu) {
                menu.closeHandlers.forEach(handler -> handler.accept(event));
            }
        }
    }
}
