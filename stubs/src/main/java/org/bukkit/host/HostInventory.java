// Stand-in for CraftBukkit's inventory: slots of item stacks (getItem gives the stored stack, setItem stores a copy).
package org.bukkit.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class HostInventory implements Inventory {
    /**
     * Every item stacks to 64 in addItem here; Bukkit also caps each stack at the item's own
     * maximum, so tools stay at one per slot.
     */
    private static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] items;
    private final String title;

    public HostInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Slots that addItem and firstEmpty use (the player inventory leaves out armour and off hand). */
    protected int storageSize() {
        return items.length;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            ItemStack item = toAdd[i].clone();
            for (int slot = 0; slot < storageSize() && item.getAmount() > 0; slot++) {
                ItemStack present = items[slot];
                if (present == null) {
                    int moved = Math.min(item.getAmount(), MAX_STACK);
                    setItem(slot, item);
                    items[slot].setAmount(moved);
                    item.setAmount(item.getAmount() - moved);
                } else if (present.isSimilar(item) && present.getAmount() < MAX_STACK) {
                    int moved = Math.min(item.getAmount(), MAX_STACK - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            if (item.getAmount() > 0) {
                leftover.put(i, item);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void setContents(ItemStack[] newItems) {
        if (newItems.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < newItems.length ? newItems[i] : null);
        }
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public List<HumanEntity> getViewers() {
        List<HumanEntity> viewers = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            InventoryView view = player.getOpenInventory();
            if (view.getTopInventory() == this || view.getBottomInventory() == this) {
                viewers.add(player);
            }
        }
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        // Walks a copy of the slots taken now; Bukkit's inventory iterator reads the live slots as
        // it goes.
        return Arrays.asList(getContents()).iterator();
    }
}
