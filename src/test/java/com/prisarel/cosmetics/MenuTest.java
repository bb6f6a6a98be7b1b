/*
 * Checks the cosmetics menus through clicks on open inventories: equipping from a slot, locked and
 * page buttons, scripted actions, unequip buttons, timed refresh and the colour picker. Tests open
 * a menu by chat or console command and click slots by index. They then compare the title, the
 * items or the player data from CommandTest.data. A title of Crafting means the menu has closed
 * and the player's own inventory view is back.
 */
package com.prisarel.cosmetics;

import static com.prisarel.cosmetics.CommandTest.data;
import static com.prisarel.cosmetics.CommandTest.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.host.HostPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.jupiter.api.Test;

class MenuTest extends PluginHarness {

    private static String name(HostPlayer player, int slot) {
        ItemStack item = player.getOpenInventory().getItem(slot);
        // An empty slot gives null, so tests can assert that it is blank.
        return item == null ? null : item.getItemMeta().getDisplayName();
    }

    private static Color colour(HostPlayer player, int slot) {
        // The meta is cast without a check, so this only suits slots holding dyed leather items.
        return ((LeatherArmorMeta) player.getOpenInventory().getItem(slot).getItemMeta()).getColor();
    }

    private static String title(HostPlayer player) {
        return player.getOpenInventory().getTitle();
    }

    private void console(String command) {
        server.dispatchCommand(server.getConsoleSender(), command);
    }

    @Test
    void aCosmeticClickEquipsIt() throws Exception {
        start();
        HostPlayer steve = join("Steve", "playercosmetics.open", "cosmetics.backpack.guitar");
        steve.chat("/cosmetics");
        // Slot 11 is open to Steve through the guitar permission. Slot 12 has no permission
        // granted and shows the locked suffix.
        assertEquals("§eGuitar", name(steve, 11));
        assertEquals("§dAxolotl §8(locked)", name(steve, 12));
        steve.click(11);
        assertEquals("guitar", data(steve).getBackpack().getCosmeticName());
        assertEquals("§eGuitar", shown(steve, steve, true));
        assertEquals("Crafting", title(steve));
    }

    @Test
    void cosmeticAndPageButtons() throws Exception {
        setFile("cosmetics-gui/helmet1.yml", "items.backpacks-page.gui", "missing.yml");
        setFile("cosmetics-gui/backpack1.yml", "title", "Backpacks");
        start();
        HostPlayer steve = join("Steve", "playercosmetics.open", "cosmetics.backpack.bag");
        steve.chat("/cosmetics");
        // Slot 12 needs a permission Steve lacks, so clicking it only sends a message. Slot 10
        // holds the bag he may use, and clicking it opens the colour menu rather than equipping.
        steve.click(12);
        assertTrue(lastMessage(steve).endsWith("You do not have permission to use this cosmetic!"));
        assertNull(data(steve).getBackpack());
        steve.click(10);
        assertEquals("§8Paint your cosmetic", title(steve));
        assertNull(data(steve).getBackpack());
        steve.chat("/cosmetics");
        // Slot 53 leads to the helmets page. Slot 45 there points at missing.yml, so the page
        // stays the same and the attempt is logged.
        steve.click(53);
        assertEquals("§8Cosmetics - Helmets", title(steve));
        steve.click(45);
        assertEquals("§8Cosmetics - Helmets", title(steve));
        assertTrue(server.getLogLines().stream().anyMatch(line -> line.contains("Steve trying to open invalid file! (missing.yml)")));
    }

    @Test
    void actionsRunForTheClicker() throws Exception {
        // The first action has no tag. The others run a console equip, a player command, a message
        // with {player} filled in, and a close.
        setFile("cosmetics-gui/helmet1.yml", "items.close.actions", List.of("no tag",
            "[console] cosmetics equip crown {player}", "[player] cosmetics help", "[message] &7Hi {player}", "[close]"));
        start();
        HostPlayer steve = join("Steve", "playercosmetics.open.others");
        steve.chat("/cosmetics open Steve helmet1.yml");
        // Earlier output is cleared so only the messages caused by the click are counted.
        steve.getMessages().clear();
        steve.click(53);
        assertEquals("crown", data(steve).getHelmet().getCosmeticName());
        assertEquals(10, steve.getMessages().size());
        assertEquals("§7Hi Steve", lastMessage(steve));
        assertEquals("Crafting", title(steve));
    }

    @Test
    void unequipButtons() throws Exception {
        start();
        HostPlayer steve = join("Steve", "playercosmetics.open.others");
        console("cosmetics equip crown Steve");
        console("cosmetics equip guitar Steve");
        steve.chat("/cosmetics open Steve backpack1.yml");
        // Each click closes the menu, so it is reopened before the next one. Slot 48 removes only
        // the backpack in backpack1 and only the helmet in helmet1, while slot 49 removes both.
        steve.click(48);
        assertNull(data(steve).getBackpack());
        assertEquals("crown", data(steve).getHelmet().getCosmeticName());
        assertEquals("Crafting", title(steve));
        console("cosmetics equip guitar Steve");
        steve.chat("/cosmetics open Steve helmet1.yml");
        steve.click(48);
        assertNull(data(steve).getHelmet());
        assertEquals("guitar", data(steve).getBackpack().getCosmeticName());
        console("cosmetics equip crown Steve");
        steve.chat("/cosmetics open Steve helmet1.yml");
        steve.click(49);
        assertNull(data(steve).getHelmet());
        assertNull(data(steve).getBackpack());
    }

    @Test
    void autoRefreshRebuildsTheItemsUntilClosed() throws Exception {
        setFile("config.yml", "autoRefresh.enabled", true);
        start();
        HostPlayer steve = join("Steve", "playercosmetics.open");
        // The pending task count is taken before opening the menu. It must be the same again one
        // tick after closing, which shows that the refresh task ends.
        int tasks = server.getScheduler().getPendingTasks().size();
        steve.chat("/cosmetics");
        assertEquals("§eGuitar §8(locked)", name(steve, 11));
        steve.grant("cosmetics.backpack.guitar");
        // Within five ticks of the grant, the refresh rebuilds slot 11 without the locked suffix.
        server.tick(5);
        assertEquals("§eGuitar", name(steve, 11));
        steve.closeInventory();
        server.tick();
        assertEquals(tasks, server.getScheduler().getPendingTasks().size());
    }

    @Test
    void theColourMenuEquipsInThePickedColour() throws Exception {
        start();
        HostPlayer steve = join("Steve", "playercosmetics.open", "cosmetics.backpack.bag");
        steve.chat("/cosmetics");
        steve.click(10);
        // In the colour menu, slot 28 shows the bag and slot 34 previews it in its default
        // 139,69,19. Slot 47 switches category, slot 2 picks 200,30,30, and slot 34 confirms and
        // equips.
        assertEquals("§6Bag", name(steve, 28));
        assertEquals(Color.fromRGB(139, 69, 19), colour(steve, 34));
        steve.click(47);
        steve.click(2);
        assertEquals(Color.fromRGB(200, 30, 30), colour(steve, 34));
        steve.click(34);
        assertEquals(Color.fromRGB(200, 30, 30), data(steve).getBackpackColor());
        assertEquals("§6Bag", shown(steve, steve, true));
        assertEquals("Crafting", title(steve));
    }

    @Test
    void aLongCategoryRotatesWithTheArrows() throws Exception {
        start();
        HostPlayer steve = join("Steve");
        // The trailing color argument opens the colour menu for Steve straight away.
        console("cosmetics equip bag Steve color");
        // Slot 51 picks a category with more colours than slots 1 to 7 can hold. One click on 8
        // moves the row on by a colour, and two clicks on 0 bring it to one colour before the
        // start.
        steve.click(51);
        assertEquals(Color.fromRGB(0, 0, 255), colour(steve, 1));
        assertEquals(Color.fromRGB(135, 206, 235), colour(steve, 7));
        steve.click(8);
        assertEquals(Color.fromRGB(30, 30, 200), colour(steve, 1));
        steve.click(0);
        steve.click(0);
        assertEquals(Color.fromRGB(25, 25, 112), colour(steve, 1));
        steve.click(47);
        assertEquals(Color.fromRGB(255, 0, 0), colour(steve, 1));
        // Reds fill fewer slots, so slot 4 is empty and the arrow slots 0 and 8 hold nothing.
        assertNull(steve.getOpenInventory().getItem(4), "no Blues colour is left under Reds");
        assertNull(steve.getOpenInventory().getItem(8));
        assertNull(steve.getOpenInventory().getItem(0));
    }
}
