package com.prisarel.cosmetics.utils.armorevents;

import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Fires ArmorEquipEvent for a player's own armour changes: clicks into or out of an armour slot,
 * shift-clicks of armour pieces and right-clicks with a wearable piece in hand.
 */
public class ArmorListener implements Listener {

    // Worn on the head, but placed rather than put on by a right-click
    private static final Set<String> HEAD_BLOCKS = Set.of("CARVED_PUMPKIN", "PLAYER_HEAD", "ZOMBIE_HEAD",
            "CREEPER_HEAD", "DRAGON_HEAD", "SKELETON_SKULL", "WITHER_SKELETON_SKULL");

    // Material names of blocks whose right-click is their own use, not putting armour on
    private final List<String> blockedMaterials;

    public ArmorListener(List<String> blockedMaterials) {
        this.blockedMaterials = blockedMaterials;
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        boolean armorSlot = event.getSlotType() == InventoryType.SlotType.ARMOR
                && (isArmor(event.getCursor()) || isArmor(event.getCurrentItem()));
        // A shift-click only reaches the armour slots from the player's own inventory view.
        boolean shifted = event.isShiftClick() && isArmor(event.getCurrentItem())
                && event.getInventory().getType() == InventoryType.CRAFTING;
        if (armorSlot || shifted) {
            Bukkit.getPluginManager().callEvent(new ArmorEquipEvent(player));
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = event.getItem();
        if (!isArmor(item) || HEAD_BLOCKS.contains(item.getType().name())) return;
        Block block = event.getClickedBlock();
        if (block != null && this.blockedMaterials.contains(block.getType().name())) return;
        Bukkit.getPluginManager().callEvent(new ArmorEquipEvent(event.getPlayer()));
    }

    private static boolean isArmor(ItemStack item) {
        if (item == null) return false;
        String name = item.getType().name();
        return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS")
                || name.endsWith("_BOOTS") || name.equals("ELYTRA") || HEAD_BLOCKS.contains(name);
    }

}
