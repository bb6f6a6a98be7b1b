package com.prisarel.cosmetics.api.cosmetics;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.entity.Player;

/**
 * What one player has chosen to wear, keyed by the UUID string. The cosmetics and colours may be
 * null; the record outlives the player's session, so getPlayer may return null.
 */
public class CosmeticPlayer {

    private final String uuid;
    // Backpack
    private CosmeticItem backpack;
    private Color backpackColor;
    // Helmet
    private CosmeticItem helmet;
    private Color helmetColor;
    // While set, nothing re-equips the stored cosmetics
    private boolean tpDelay;
    // Set by the tick task while the backpack is hidden because the player looks down
    public boolean wasLookingDown;

    public CosmeticPlayer(String uuid) {
        this.uuid = uuid;
    }

    public CosmeticPlayer(String uuid, CosmeticItem backpack, Color backpackColor, CosmeticItem helmet, Color helmetColor) {
        this.uuid = uuid;
        this.backpack = backpack;
        this.backpackColor = backpackColor;
        this.helmet = helmet;
        this.helmetColor = helmetColor;
    }

    public String getUUID() {
        return uuid;
    }

    /**
     * The online player with this UUID, or null while they are offline.
     */
    public Player getPlayer() {
        return Bukkit.getPlayer(UUID.fromString(this.uuid));
    }

    public CosmeticItem getBackpack() {
        return backpack;
    }

    public void setBackpack(CosmeticItem backpack) {
        this.backpack = backpack;
    }

    public Color getBackpackColor() {
        return backpackColor;
    }

    public void setBackpackColor(Color backpackColor) {
        this.backpackColor = backpackColor;
    }

    public CosmeticItem getHelmet() {
        return helmet;
    }

    public void setHelmet(CosmeticItem helmet) {
        this.helmet = helmet;
    }

    public Color getHelmetColor() {
        return helmetColor;
    }

    public void setHelmetColor(Color helmetColor) {
        this.helmetColor = helmetColor;
    }

    public boolean isTpDelay() {
        return tpDelay;
    }

    public void setTpDelay(boolean tpDelay) {
        this.tpDelay = tpDelay;
    }

}
