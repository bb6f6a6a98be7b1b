/*
 * Checks how the plugin builds its files at start. Bundled defaults fill keys missing from user
 * files, an old single cosmetics.yml is split into one file per cosmetic, cosmetic files are found
 * in nested folders, and a material may name an Oraxen or ItemsAdder item. Each test writes files
 * through the harness before start or restart. It then reads them back with YamlConfiguration or
 * checks what players are shown. The Oraxen and ItemsAdder registries are static, so clearItems
 * empties them after each test to keep one test's items out of the next.
 */
package com.prisarel.cosmetics;

import static com.prisarel.cosmetics.FileStorageTest.head;
import static com.prisarel.cosmetics.FileStorageTest.shown;
import static com.prisarel.cosmetics.FileStorageTest.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lone.itemsadder.api.CustomStack;
import io.th0rgal.oraxen.items.OraxenItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.host.HostPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ConfigFilesTest extends PluginHarness {

    /**
     * Old single-file layout with two cosmetics. pack has no type key but must come out as a
     * BACKPACK. Its commands-on-equip equip hat, so the later head checks show which hat entry was
     * used.
     */
    private static final String OLD_CONFIG = """
        cosmetics:
          pack:
            material: LEATHER_HORSE_ARMOR
            displayName: '&6Pack'
            glowing: true
            lore: [Old]
            paintable: true
            unlockedItem: {material: LEATHER_HORSE_ARMOR, name: Pack}
            lockedItem: {material: LEATHER_HORSE_ARMOR, name: Pack}
            default-color: {red: 1, green: 2, blue: 3}
            commands-on-equip: ['cosmetics equip hat {player}']
          hat:
            type: HELMET
            material: PAPER
            displayName: '&6Hat'
            unlockedItem: {material: PAPER, name: Hat}
            lockedItem: {material: PAPER, name: Hat}
        """;

    @AfterEach
    void clearItems() {
        OraxenItems.clear();
        CustomStack.clear();
    }

    @Test
    void updateAddsMissingKeysAndKeepsTheUsersOwn() throws Exception {
        // Null clears a key, while equip-delay gets a user value of 7 that must survive. After
        // start, tracking-range, time-limit and title come back with their bundled values, but the
        // cleared nextButton.lore and categories.greens stay absent.
        setFile("config.yml", "tracking-range", null);
        setFile("config.yml", "equip-delay", 7);
        setFile("config.yml", "messages.cosmeticsNotExist", null);
        setFile("wardrobe.yml", "time-limit", null);
        setFile("colors/color-gui.yml", "title", null);
        setFile("colors/color-gui.yml", "nextButton.lore", null);
        setFile("colors/color-gui.yml", "categories.greens", null);
        start();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        assertEquals(40, config.getInt("tracking-range"));
        assertEquals(7, config.getInt("equip-delay"));
        assertEquals(60, YamlConfiguration.loadConfiguration(dataFile("wardrobe.yml")).getInt("time-limit"));
        YamlConfiguration colorGui = YamlConfiguration.loadConfiguration(dataFile("colors/color-gui.yml"));
        assertEquals("&8Paint your cosmetic", colorGui.getString("title"));
        assertFalse(colorGui.contains("nextButton.lore"));
        assertFalse(colorGui.contains("categories.greens"));
        // An unknown cosmetic makes the console's reply use the restored cosmeticsNotExist text.
        // That shows the merged keys are read as well as written.
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip nosuch");
        assertTrue(server.getConsoleSender().getMessages().get(0).endsWith("That cosmetic does not exist!"), "the merged keys are read");
    }

    @Test
    void oldConfigIsConvertedAndCanStillBeUsed() throws Exception {
        String crown = resource("cosmetics/crown.yml");
        // A file already sits where converting the old hat entry would write, so the test can
        // check that it is left exactly as the crown resource.
        write("cosmetics/hat.yml", crown);
        write("cosmetics.yml", OLD_CONFIG);
        start();
        assertEquals(crown, Files.readString(dataFile("cosmetics/hat.yml").toPath()), "an existing file is skipped");
        YamlConfiguration pack = YamlConfiguration.loadConfiguration(dataFile("cosmetics/pack.yml"));
        assertEquals("BACKPACK", pack.getString("type"));
        assertEquals("LEATHER_HORSE_ARMOR", pack.getString("cosmetic-item.material"));
        assertEquals(List.of("Old"), pack.getStringList("cosmetic-item.lore"));
        assertTrue(pack.getBoolean("cosmetic-item.glowing"));
        HostPlayer steve = join("Steve");
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip pack Steve");
        // The pack keeps its converted name and its default colour 1,2,3. Its equip command put on
        // hat, and since hat.yml was kept as the crown, the head shows Crown.
        assertEquals("Pack 1,2,3", shown(steve, steve, true), "the converted file's name and colour");
        assertEquals("Crown", shown(steve, steve, false), "the converted equip command ran");

        // With useOldConfig set, the restart reads the old layout, so the same equip command now
        // shows the old hat entry's name, Hat.
        setFile("config.yml", "useOldConfig", true);
        restart();
        steve = join("Steve");
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip pack Steve");
        assertEquals("Pack 1,2,3", shown(steve, steve, true));
        assertEquals("Hat", shown(steve, steve, false), "the equip command ran");
    }

    @Test
    void cosmeticFilesComeFromTheFolderTreeWithDefaultPermissions() throws Exception {
        start();
        // A fresh start must leave ten entries in the cosmetics folder.
        assertEquals(10, dataFile("cosmetics").list().length, "the bundled defaults");

        // A cosmetic two folders deep must still be loaded. The GUI entry in slot 10 is pointed at
        // it, so that slot shows Shiny.
        write("cosmetics/extra/more/shiny.yml", resource("cosmetics/crown.yml").replace("Crown", "Shiny"));
        setFile("cosmetics-gui/helmet1.yml", "items.crown.cosmetics", "shiny");
        restart();
        // Only Steve holds cosmetics.helmet.shiny, so Alex sees the same item with the locked
        // suffix.
        HostPlayer steve = join("Steve", "cosmetics.helmet.shiny");
        HostPlayer alex = join("Alex");
        for (HostPlayer player : new HostPlayer[] {steve, alex}) {
            server.dispatchCommand(server.getConsoleSender(), "cosmetics open " + player.getName() + " helmet1.yml");
        }
        assertEquals("Shiny", name(steve.getOpenInventory().getTopInventory().getItem(10)));
        assertEquals("Shiny (locked)", name(alex.getOpenInventory().getTopInventory().getItem(10)));
    }

    @Test
    void materialsFromOraxenAndItemsAdder() throws Exception {
        // The items are registered before start so that oraxen;ruby_hat, with custom model data
        // 42, and ia;gems:ruby_pack can resolve.
        OraxenItems.register("ruby_hat", new ItemStack(Material.DIAMOND), 42);
        CustomStack.register("gems:ruby_pack", new ItemStack(Material.EMERALD));
        String crown = resource("cosmetics/crown.yml");
        write("cosmetics/ruby_hat.yml", crown.replaceFirst("material: PAPER", "material: oraxen;ruby_hat"));
        // Swapping HELMET for BACKPACK turns this copy of the crown into a back cosmetic.
        write("cosmetics/ruby_pack.yml", crown.replaceFirst("material: PAPER", "material: ia;gems:ruby_pack")
            .replace("HELMET", "BACKPACK"));
        // gone.yml names an Oraxen id that was never registered. The two valid cosmetics must
        // still equip beside it.
        write("cosmetics/gone.yml", crown.replaceFirst("material: PAPER", "material: oraxen;nope"));
        start();
        HostPlayer steve = join("Steve");
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip ruby_hat Steve");
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip ruby_pack Steve");
        // The hat is read from the equipment sent for Steve's own entity. The pack is read from
        // the stand mounted on him.
        ItemStack hat = head(steve, steve.getEntityId());
        assertEquals(Material.DIAMOND, hat.getType());
        assertEquals(42, hat.getItemMeta().getCustomModelData());
        // The display name comes from the cosmetic file, not from the Oraxen item.
        assertEquals("Crown", shown(steve, steve, false), "the file's name on the Oraxen item");
        assertEquals(Material.EMERALD, head(steve, stand(steve, steve.getEntityId())).getType());
    }

    @ParameterizedTest
    @CsvSource({"oraxen;nope, There is no Oraxen item with id 'nope'",
        "ia;nope, There is no ItemsAdder item with id 'nope'",
        "mmo;nope, Invalid configuration for material type 'mmo'"})
    void badMaterialsAreReported(String material, String error) throws Exception {
        // Only the first material line is swapped. This leaves one cosmetic with an unknown prefix
        // or id, whose error text must appear in the server log.
        write("cosmetics/bad.yml", resource("cosmetics/crown.yml").replaceFirst("material: PAPER", "material: " + material));
        start();
        assertTrue(server.getLogLines().stream().anyMatch(line -> line.contains(error)), error);
    }

    private static String name(ItemStack item) {
        // Colour codes are stripped so names compare as plain text, with or without the locked
        // suffix.
        return ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    private String resource(String path) throws Exception {
        // getResourceAsStream returns null for a missing resource, so a wrong path fails here with
        // a NullPointerException.
        return new String(getClass().getClassLoader().getResourceAsStream(path).readAllBytes());
    }

    private void write(String path, String text) throws Exception {
        Path file = dataFile(path).toPath();
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
