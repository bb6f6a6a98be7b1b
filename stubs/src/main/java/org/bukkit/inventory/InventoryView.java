// Stand-in for the Bukkit API's InventoryView: a top and a bottom inventory seen through raw slot numbers.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public abstract String getTitle();

    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        // A raw slot outside the view changes nothing here; Bukkit instead drops a non-null item
        // at the player's location.
        if (inventory != null) {
            inventory.setItem(convertSlot(slot), item);
        }
    }

    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    public final void setCursor(ItemStack item) {
        getPlayer().setItemOnCursor(item);
    }

    public final ItemStack getCursor() {
        return getPlayer().getItemOnCursor();
    }

    public final Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot == -1) {
            return null;
        }
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            throw new IllegalArgumentException("Slot " + rawSlot + " out of range for this view");
        }
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    public final int convertSlot(int rawSlot) {
        int numInTop = getTopInventory().getSize();
        if (rawSlot < numInTop) {
            return rawSlot;
        }
        int slot = rawSlot - numInTop;
        if (getType() == InventoryType.CRAFTING || getType() == InventoryType.CREATIVE) {
            if (slot < 4) {
                return 39 - slot;
            } else if (slot > 39) {
                return slot;
            } else {
                slot -= 4;
            }
        }
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    /** Bukkit's slot types: the player's armour rows are ARMOR in the crafting view, the hotbar QUICKBAR. */
    public final InventoryType.SlotType getSlotType(int slot) {
        InventoryType.SlotType type = InventoryType.SlotType.CONTAINER;
        if (slot >= 0 && slot < getTopInventory().getSize()) {
            // Only furnace, workbench and crafting tops get RESULT, FUEL or CRAFTING here; Bukkit
            // gives such types to slots of other tops too, such as the anvil's result slot.
            switch (getType()) {
                case FURNACE -> type = slot == 2 ? InventoryType.SlotType.RESULT
                        : slot == 1 ? InventoryType.SlotType.FUEL : InventoryType.SlotType.CRAFTING;
                case WORKBENCH, CRAFTING -> type = slot == 0 ? InventoryType.SlotType.RESULT
                        : InventoryType.SlotType.CRAFTING;
                default -> {
                }
            }
        } else if (slot < 0) {
            type = InventoryType.SlotType.OUTSIDE;
        } else if (getType() == InventoryType.CRAFTING) {
            if (slot < 9) {
                type = InventoryType.SlotType.ARMOR;
            } else if (slot > 35) {
                type = InventoryType.SlotType.QUICKBAR;
            }
        } else if (slot >= countSlots() - (9 + 4 + 1)) {
            type = InventoryType.SlotType.QUICKBAR;
        }
        return type;
    }

    public final void close() {
        getPlayer().closeInventory();
    }

    public final int countSlots() {
        return getTopInventory().getSize() + getBottomInventory().getSize();
    }
}
