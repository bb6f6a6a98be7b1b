// Stand-in for the server's PacketPlayOutEntityEquipment (1.16.5): what an entity shows in its slots.
package net.minecraft.server.v1_16_R3;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PacketPlayOutEntityEquipment implements Packet<Object> {

    private final int a;
    private final List<Pair<EnumItemSlot, ItemStack>> b;

    public PacketPlayOutEntityEquipment(int id, List<Pair<EnumItemSlot, ItemStack>> equipment) {
        this.a = id;
        // List.copyOf throws on a null list or pair and fixes the contents, while the server's
        // packet keeps the list it is given.
        this.b = List.copyOf(equipment);
    }

    @Override
    public int entityId() {
        return a;
    }

    @Override
    public Map<String, org.bukkit.inventory.ItemStack> equipment() {
        Map<String, org.bukkit.inventory.ItemStack> items = new LinkedHashMap<>();
        b.forEach(pair -> items.put(pair.getFirst().name(), pair.getSecond().toBukkit()));
        return items;
    }

    @Override
    public String describe() {
        Map<String, Object> types = new LinkedHashMap<>();
        equipment().forEach((slot, item) -> types.put(slot, item.getType()));
        return "PacketPlayOutEntityEquipment id=" + a + " " + types;
    }

    @Override
    public String toString() {
        return describe();
    }
}
