/*
 * Checks the wardrobe setup menu as an admin. Each of the first three slots stores the admin's
 * current position as the enter, exit or model location. After a restart, the positions are read
 * back from data.yml and each button turns green and lists its own coordinates.
 */
package com.prisarel.cosmetics.wardrobe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisarel.cosmetics.PluginHarness;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.host.HostPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class WardrobeSetupTest extends PluginHarness {

    @Test
    void theMenuSetsTheLocationsWhichSurviveARestart() throws Exception {
        start();
        HostPlayer admin = join("Admin", "playercosmetics.admin");
        admin.chat("/cosmetics wardrobesetup");
        assertEquals("Wardrobe Setup", admin.getOpenInventory().getTitle());
        ItemStack enter = admin.getOpenInventory().getItem(0);
        assertEquals(Material.RED_WOOL, enter.getType());
        // The red wool and this lore line are what an unset location looks like before anything is
        // clicked.
        assertEquals("§cYou don't have any location set for", enter.getItemMeta().getLore().get(0));
        // Indexed by slot: slot 0 is enter, 1 is exit and 2 is model.
        String[] names = {"enter", "exit", "model"};
        for (int slot = 0; slot < 3; slot++) {
            // The menu is reopened on each pass because a click closes it, leaving the player's
            // own "Crafting" view.
            admin.chat("/cosmetics wardrobesetup");
            // The x differs per slot (10.5, 11.5, 12.5), so the checks after the restart prove
            // each button kept its own location and not the last one set.
            admin.setLocation(new Location(admin.getWorld(), 10.5 + slot, 64, -3, 90, 0));
            admin.click(slot);
            assertEquals("Crafting", admin.getOpenInventory().getTitle());
            assertEquals("§aYou have set the " + names[slot] + " location!", lastMessage(admin));
        }

        restart();
        // The model location is the last one set, so finding it on disk shows all three were saved
        // before shutdown.
        assertTrue(Files.readString(dataFile("data.yml").toPath()).contains("modelLocation:"));
        admin = join("Admin", "playercosmetics.admin");
        admin.chat("/cosmetics wardrobesetup");
        for (int slot = 0; slot < 3; slot++) {
            ItemStack button = admin.getOpenInventory().getItem(slot);
            assertEquals(Material.GREEN_WOOL, button.getType());
            // The first six lore lines give world, x, y, z, yaw and pitch; for slot 1 the x line
            // reads "§ex: 11.5".
            assertEquals(List.of("§eWorld: world", "§ex: " + (10.5 + slot), "§ey: 64.0", "§ez: -3.0", "§eyaw: 90.0", "§epitch: 0.0"),
                    button.getItemMeta().getLore().subList(0, 6));
        }
    }
}
