// Stand-in for the MCLibs helper library's ItemBuilder (fluent ItemStack editing).
package me.aglerr.mclibs.libs;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {

    private final ItemStack stack;

    public ItemBuilder(ItemStack stack) {
        this.stack = stack.clone();
    }

    public ItemBuilder(Material material) {
        this.stack = new ItemStack(material);
    }

    private ItemBuilder meta(Consumer<ItemMeta> change) {
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            change.accept(meta);
            stack.setItemMeta(meta);
        }
        return this;
    }

    public ItemBuilder name(String name) {
        return name == null ? this : meta(meta -> meta.setDisplayName(Common.color(name)));
    }

    public ItemBuilder lore(List<String> lore) {
        return meta(meta -> meta.setLore(Common.color(lore)));
    }

    // 0 means no custom model data, so the item keeps what it has.
    public ItemBuilder customModelData(int data) {
        return data == 0 ? this : meta(meta -> meta.setCustomModelData(data));
    }

    public ItemBuilder flags(ItemFlag... flags) {
        return meta(meta -> meta.addItemFlags(flags));
    }

    public ItemBuilder enchant(Enchantment enchantment) {
        return meta(meta -> meta.addEnchant(enchantment, 1, true));
    }

    public ItemStack build() {
        return stack.clone();
    }
}
