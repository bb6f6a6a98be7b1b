/*
 * Checks that worn cosmetics and their colours are kept in data.yml across quits, restarts and
 * server stops. It also holds packet helpers that other tests import. writeData seeds a player's
 * entry before start. The helpers work out, from the packets one viewer received, which stand is
 * mounted on a wearer, whether it was destroyed and what item sits on a head. shown joins these
 * into a short string so tests can compare what a viewer actually sees.
 */
package com.prisarel.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.host.HostPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.jupiter.api.Test;

class FileStorageTest extends PluginHarness {

    /**
     * This is the name-based UUID of the bytes of OfflinePlayer:Steve, which is the offline-mode
     * id, so entries keyed by it belong to the joining Steve.
     */
    static final String STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();

    @Test
    void savesOnQuitAndDisableAndPutsBackAtJoin() throws Exception {
        writeData(STEVE, "bag", "10, 20, 30", "bunny", "40, 50, 60");
        start();
        HostPlayer steve = join("Steve");
        assertEquals("Bag 10,20,30", shown(steve, steve, true));
        assertEquals("Bunny Ears 40,50,60", shown(steve, steve, false));

        // The helmet is taken off before quitting, so the saved entry must keep the backpack with
        // blue 30 and have no helmet key.
        server.dispatchCommand(server.getConsoleSender(), "cosmetics unequip Steve helmet");
        server.quit(steve);
        YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile("data.yml"));
        assertEquals("bag", data.getString("data." + STEVE + ".backpack.name"));
        assertEquals(30, data.getInt("data." + STEVE + ".backpack.color.b"));
        assertFalse(data.contains("data." + STEVE + ".helmet"));

        restart();
        steve = join("Steve");
        assertEquals("Bag 10,20,30", shown(steve, steve, true));
        assertNull(shown(steve, steve, false));
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip crown Steve");
        // The crown was equipped after the restart, so it reaching data.yml shows that stopping
        // the server saves data.
        server.stop();
        data = YamlConfiguration.loadConfiguration(dataFile("data.yml"));
        assertEquals("crown", data.getString("data." + STEVE + ".helmet.name"));
    }

    @Test
    void disableSavesTakesOffCosmeticsAndDisablesModules() throws Exception {
        // An NPC wearing its own stand lets the test show that stopping the server disables the
        // Citizens module.
        setFile("modules/citizens.yml", "enabled", true);
        startWith("Citizens");
        NPC npc = CitizensAPI.getNPCRegistry().createNPC("Guide");
        npc.spawn(new Location(server.getWorld("world"), 3, 64, 3));
        HostPlayer steve = join("Steve");
        HostPlayer alex = join("Alex");
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip bag Steve");
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip crown Steve");
        // Twenty ticks let both cosmetics reach Alex before the stand ids are captured.
        server.tick(20);
        assertEquals("Crown", shown(alex, steve, false));
        int steveStand = stand(alex, steve.getEntityId());
        int npcStand = stand(alex, npc.getEntity().getEntityId());

        server.stop();
        assertTrue(destroyed(alex, steveStand), "Steve's backpack is taken off");
        assertNull(shown(alex, steve, false), "Steve's real head item is sent back");
        assertTrue(destroyed(alex, npcStand), "the Citizens module is disabled");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile("data.yml"));
        assertEquals("bag", data.getString("data." + STEVE + ".backpack.name"));
    }

    /** Writes a data.yml entry; a colour is "r, g, b". */
    void writeData(String uuid, String backpack, String backpackColor, String helmet, String helmetColor) throws Exception {
        // The data folder is created first, since data.yml is written before the plugin has ever
        // started.
        Files.createDirectories(dataFile("").toPath());
        Files.writeString(dataFile("data.yml").toPath(), "data:\n  " + uuid + ":\n"
            + "    backpack: {name: " + backpack + ", color: " + rgb(backpackColor) + "}\n"
            + "    helmet: {name: " + helmet + ", color: " + rgb(helmetColor) + "}\n");
    }

    private static String rgb(String color) {
        // For example, "10, 20, 30" becomes {r: 10, g: 20, b: 30}. The input must have three parts
        // split by a comma and a space, or the indexing fails.
        String[] c = color.split(", ");
        return "{r: " + c[0] + ", g: " + c[1] + ", b: " + c[2] + "}";
    }

    /** The stand last mounted on the wearer for the viewer, or -1. */
    static int stand(HostPlayer viewer, int wearerId) {
        // Mount packets whose entityId is the wearer are kept, and the first passenger id is
        // taken. reduce keeps the last such packet, so a later mount replaces an earlier stand.
        return packets(viewer, "PacketPlayOutMount").stream().filter(p -> p.entityId() == wearerId)
            .reduce((a, b) -> b).map(p -> p.entityIds()[0]).orElse(-1);
    }

    static boolean destroyed(HostPlayer viewer, int entityId) {
        // Any destroy packet that names the id counts, even if a spawn came after it.
        return packets(viewer, "PacketPlayOutEntityDestroy").stream()
            .anyMatch(p -> Arrays.stream(p.entityIds()).anyMatch(id -> id == entityId));
    }

    /** The item last sent to the viewer for the entity's head, or null. */
    static ItemStack head(HostPlayer viewer, int entityId) {
        return packets(viewer, "PacketPlayOutEntityEquipment").stream().filter(p -> p.entityId() == entityId)
            .reduce((a, b) -> b).map(p -> p.equipment().get("HEAD")).orElse(null);
    }

    /** The item last shown to the viewer on the wearer's back or head: "Name r,g,b", or null. */
    static String shown(HostPlayer viewer, HostPlayer wearer, boolean back) {
        // The back item is read from the stand mounted on the wearer, and the head item from the
        // wearer's own entity. With no stand, stand gives -1 and the head lookup uses that id.
        int id = back ? stand(viewer, wearer.getEntityId()) : wearer.getEntityId();
        ItemStack item = head(viewer, id);
        // A destroyed stand counts as nothing shown, even if an equipment packet was sent for it
        // earlier.
        if (item == null || item.getItemMeta() == null || back && destroyed(viewer, id)) {
            return null;
        }
        String name = ChatColor.stripColor(item.getItemMeta().getDisplayName());
        // Items that are not leather, or leather with no colour, give the name alone, such as
        // Crown. A leather bag dyed 10,20,30 gives Bag 10,20,30.
        if (!(item.getItemMeta() instanceof LeatherArmorMeta meta) || meta.getColor() == null) {
            return name;
        }
        Color color = meta.getColor();
        return name + " " + color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }
}
