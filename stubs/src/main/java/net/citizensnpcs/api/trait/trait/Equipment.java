// Stand-in for the Citizens plugin's Equipment trait (items the NPC wears, kept across respawns).
package net.citizensnpcs.api.trait.trait;

import java.util.EnumMap;
import java.util.Map;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Equipment extends Trait {

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public void set(EquipmentSlot slot, ItemStack item) {
        items.put(slot, item);
        if (getNPC().isSpawned()) wear(slot, item);
    }

    @Override
    public void onSpawn() {
        items.forEach(this::wear);
    }

    private void wear(EquipmentSlot slot, ItemStack item) {
        Player entity = (Player) getNPC().getEntity();
        if (slot == EquipmentSlot.HELMET) entity.getInventory().setHelmet(item);
    }

    /**
     * Only HELMET here, while Citizens' own EquipmentSlot also has HAND, OFF_HAND and the other
     * armor slots.
     */
    public enum EquipmentSlot {
        HELMET
    }
}
