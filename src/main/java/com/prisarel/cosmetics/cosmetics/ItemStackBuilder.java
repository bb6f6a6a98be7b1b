/*
 * Turns a material string from configuration into an ItemStack with a name, lore, all item flags,
 * optional glow and an optional leather colour. A string containing a semicolon is split into a
 * source prefix and an id, and the item comes from the Oraxen or ItemsAdder wrapper. Any other
 * string is matched as a vanilla material. Both routes go through a finallyBuild overload that
 * returns an ItemBuilder, and build then applies the colour to the finished stack.
 */
package com.prisarel.cosmetics.cosmetics;

import com.prisarel.cosmetics.cosmetics.managers.loaders.IAWrapper;
import com.prisarel.cosmetics.cosmetics.managers.loaders.OraxenWrapper;

import java.util.List;

import me.aglerr.mclibs.libs.Common;
import me.aglerr.mclibs.libs.ItemBuilder;
import me.aglerr.mclibs.xseries.XMaterial;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ItemStackBuilder {

    /**
     * Same as the six-argument build with a null colour, so no dye is applied.
     */
    public static ItemStack build(String material,
                                  String displayName,
                                  int customModelData,
                                  boolean glow,
                                  List<String> lore){
        return build(material,
                displayName,
                customModelData,
                glow,
                lore,
                null);
    }

    public static ItemStack build(String material,
                                  String displayName,
                                  int customModelData,
                                  boolean glow,
                                  List<String> lore,
                                  Color color){
        ItemBuilder builder = null;

        // For example, "oraxen;ruby_hat" splits into oraxen and ruby_hat. The prefix is lowercased
        // before matching, so "IA;hat" also reaches the ItemsAdder case.
        if (material.contains(";")){
            String[] split = material.split(";");

            switch (split[0].toLowerCase()){
                // A break inside an arrow case leaves the switch, so builder stays null when the
                // id is unknown.
                case "oraxen" -> {
                    final OraxenWrapper wrapper = new OraxenWrapper(split[1]);
                    if (!wrapper.isExist()){
                        Common.log("&cError found!", "&cThere is no Oraxen item with id '" + split[1] + "'");
                        break;
                    }
                    // customModelData is not applied on this route; only name, lore, flags and
                    // glow are set over the wrapper's stack.
                    builder = finallyBuild(wrapper.getItemStack(), displayName, glow, lore);
                }
                case "ia" -> {
                    final IAWrapper wrapper = new IAWrapper(split[1]);
                    if (!wrapper.isExist()){
                        Common.log("&cError found!", "&cThere is no ItemsAdder item with id '" + split[1] + "'");
                        break;
                    }
                    builder = finallyBuild(wrapper.getItemStack(), displayName, glow, lore);
                }
                // An unrecognised prefix such as "mmo;x" throws instead of falling back to a
                // vanilla material.
                default -> throw new IllegalArgumentException("Invalid configuration for material type '" + split[0] + "'");
            }


        } else {
            // vanilla MC item
            builder = finallyBuild(material, displayName, customModelData, glow, lore);
        }

        // An Oraxen or ItemsAdder id that names no item was logged above and gives air, like a
        // missing cosmetic on a menu
        ItemStack finalStack = builder == null ? new ItemStack(Material.AIR) : builder.build();

        // The colour is applied only when the stack's meta is leather armour meta. Other items,
        // including air, whose meta is null, are returned uncoloured.
        if (color != null){
            if (finalStack.getItemMeta() instanceof LeatherArmorMeta){
                LeatherArmorMeta meta = (LeatherArmorMeta) finalStack.getItemMeta();
                meta.setColor(color);
                finalStack.setItemMeta(meta);
            }
        }
        return finalStack;
    }

    private static ItemBuilder finallyBuild(final String material,
                                            final String displayName,
                                            final int customModelData,
                                            final boolean glow,
                                            final List<String> lore){
        // material must match an XMaterial name; otherwise get() on the empty Optional throws
        // NoSuchElementException.
        ItemBuilder builder = new ItemBuilder(XMaterial.matchXMaterial(material).get().parseItem())
                .name(displayName)
                .customModelData(customModelData)
                .lore(lore)
                .flags(ItemFlag.values());
        // Because every ItemFlag is set, enchantments are hidden, so the durability enchant gives
        // the glint without an enchantment line in the tooltip.
        if (glow){
            builder.enchant(Enchantment.DURABILITY);
        }
        return builder;
    }

    private static ItemBuilder finallyBuild(final ItemStack stack,
                                            final String displayName,
                                            final boolean glow,
                                            final List<String> lore){
        // Wraps the stack returned by the Oraxen or ItemsAdder wrapper, and sets the name and lore
        // over it.
        ItemBuilder builder = new ItemBuilder(stack)
                .name(displayName)
                .lore(lore)
                .flags(ItemFlag.values());
        if (glow){
            builder.enchant(Enchantment.DURABILITY);
        }
        return builder;
    }

}
