// Stand-in for the Oraxen plugin's OraxenMeta (an item's custom model data).
package io.th0rgal.oraxen.items;

public class OraxenMeta {

    private final int customModelData;

    OraxenMeta(int customModelData) {
        this.customModelData = customModelData;
    }

    public int getCustomModelData() {
        return customModelData;
    }
}
