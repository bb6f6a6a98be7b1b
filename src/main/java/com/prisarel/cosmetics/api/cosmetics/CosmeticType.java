/*
 * Names the slot a cosmetic fills; equipCosmetic has one branch for each of these two values.
 */
package com.prisarel.cosmetics.api.cosmetics;

public enum CosmeticType {

    BACKPACK,
    HELMET;

}
