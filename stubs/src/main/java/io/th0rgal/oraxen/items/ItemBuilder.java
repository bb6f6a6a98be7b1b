// Stand-in for the Oraxen plugin's ItemBuilder (one registered item and its Oraxen meta).
package io.th0rgal.oraxen.items;

import org.bukkit.inventory.ItemStack;

public class ItemBuilder {

    private final ItemStack reference;
    private final OraxenMeta oraxenMeta;

    ItemBuilder(ItemStack reference, OraxenMeta oraxenMeta) {
        this.reference = reference.clone();
        this.oraxenMeta = oraxenMeta;
    }

    public ItemStack getReferenceClone() {
        return reference.clone();
    }

    public OraxenMeta getOraxenMeta() {
        return oraxenMeta;
    }
}
