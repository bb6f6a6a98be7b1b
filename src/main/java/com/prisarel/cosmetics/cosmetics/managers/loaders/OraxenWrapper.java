/*
 * Wraps an Oraxen item builder, found by id or passed in directly, and turns it into a Bukkit
 * ItemStack. The stack is rebuilt from the builder's reference clone with the custom model data
 * taken from its Oraxen meta. isExist only checks that the builder is non-null, and both other
 * methods depend on that.
 */
package com.prisarel.cosmetics.cosmetics.managers.loaders;

import io.th0rgal.oraxen.items.ItemBuilder;
import io.th0rgal.oraxen.items.OraxenItems;

import org.bukkit.inventory.ItemStack;

public class OraxenWrapper {

    private final ItemBuilder builder;

    public OraxenWrapper(String id){
        this.builder = OraxenItems.getItemById(id);
    }

    public OraxenWrapper(ItemBuilder builder){
        this.builder = builder;
    }

    /**
     * Builds from a clone of the reference item, so the builder's own reference is not modified,
     * and applies the custom model data again through the mclibs builder.
     */
    public ItemStack getItemStack(){
        return new me.aglerr.mclibs.libs.ItemBuilder(builder.getReferenceClone())
                .customModelData(getCustomModelData())
                .build();
    }

    public int getCustomModelData(){
        return this.builder.getOraxenMeta().getCustomModelData();
    }

    public boolean isExist(){
        return this.builder != null;
    }

}
