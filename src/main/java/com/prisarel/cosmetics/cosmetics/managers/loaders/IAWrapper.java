/*
 * Looks up an ItemsAdder custom item by id once, at construction; isExist reports whether that
 * lookup returned a non-null stack, which getItemStack needs.
 */
package com.prisarel.cosmetics.cosmetics.managers.loaders;

import dev.lone.itemsadder.api.CustomStack;

import org.bukkit.inventory.ItemStack;

public class IAWrapper {

    private final CustomStack stack;

    public IAWrapper(String id){
        this.stack = CustomStack.getInstance(id);
    }

    public ItemStack getItemStack(){
        return this.stack.getItemStack();
    }

    public boolean isExist(){
        return this.stack != null;
    }

}
