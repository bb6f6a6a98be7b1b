// Stand-in for CraftBukkit's item meta: the plain ItemMeta of the host, plus its leather-armour variant.
package org.bukkit.host;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class HostItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private boolean unbreakable;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();

    /** The meta Bukkit's item factory gives a material: none for air, leather meta for leather armour. */
    public static ItemMeta forMaterial(Material type) {
        if (type == null || type.isAir()) {
            return null;
        }
        // Only leather armour gets its own meta here; Bukkit's item factory also gives dedicated
        // metas to other materials, such as potions, written books, player heads and banners.
        return switch (type) {
            case LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS, LEATHER_HORSE_ARMOR -> new Leather();
            default -> new HostItemMeta();
        };
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return hasLore() ? new ArrayList<>(lore) : null;
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return enchants.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        return enchants.getOrDefault(ench, 0);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        // Map.copyOf keeps no order, so enchantments can come back in any order, unlike
        // CraftBukkit, which keeps the order they were added.
        return Map.copyOf(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        List.of(itemFlags).forEach(flags::remove);
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return EnumSet.copyOf(flags);
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public HostItemMeta clone() {
        try {
            HostItemMeta copy = (HostItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.enchants = new LinkedHashMap<>(enchants);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HostItemMeta m && m.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(getLore(), m.getLore()) && Objects.equals(customModelData, m.customModelData)
                && unbreakable == m.unbreakable && flags.equals(m.flags) && enchants.equals(m.enchants);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, getLore(), customModelData, unbreakable, flags, enchants);
    }

    @Override
    public String toString() {
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("display-name", displayName);
        shown.put("lore", getLore());
        shown.put("custom-model-data", customModelData);
        shown.put("enchants", hasEnchants() ? enchants : null);
        shown.put("flags", flags.isEmpty() ? null : flags);
        shown.values().removeIf(Objects::isNull);
        return getClass().getSimpleName() + ":" + shown;
    }

    /** Leather armour meta; an undyed item shows Bukkit's default leather colour. */
    public static class Leather extends HostItemMeta implements LeatherArmorMeta {
        public static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);
        private Color color;

        @Override
        public Color getColor() {
            return color == null ? DEFAULT_LEATHER_COLOR : color;
        }

        @Override
        public void setColor(Color color) {
            this.color = color;
        }

        @Override
        public Leather clone() {
            return (Leather) super.clone();
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Objects.equals(color, ((Leather) o).color);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + Objects.hashCode(color);
        }

        @Override
        public String toString() {
            return super.toString() + (color == null ? "" : " color=" + color);
        }
    }
}
