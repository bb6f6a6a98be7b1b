/*
 * Checks the Citizens module: NPCs listed in modules/citizens.yml get their cosmetics after
 * enable, after a later spawn and after a reload, and lose them on despawn and on plugin disable.
 * Helpers read the viewer's recorded packets to find which stand rides an NPC and whether it was
 * destroyed. The parameterized test confirms nothing is dressed without Citizens or with the
 * module off, and that each case logs its reason.
 */
package com.prisarel.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.host.HostPacket;
import org.bukkit.host.HostPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CitizensModuleTest extends PluginHarness {

    private Location spot;

    /** Like start(), with NPC 0 spawned and NPC 1 only created before the plugin enables. */
    private void startWithNpcs(boolean citizens) throws Exception {
        if (citizens) {
            boot("v1_18_R2", "Citizens");
        } else {
            boot("v1_18_R2");
        }
        spot = server.getWorld("world").getSpawnLocation();
        // NPC 0 is ready when the plugin enables; NPC 1 only gets an entity later, once a test
        // spawns it.
        CitizensAPI.getNPCRegistry().createNPC("Guide").spawn(spot);
        CitizensAPI.getNPCRegistry().createNPC("Guard");
        enable();
    }

    private static ItemStack helmet(Player npc) {
        return npc.getInventory().getHelmet();
    }

    private boolean logged(String text) {
        return server.getLogLines().stream().anyMatch(line -> line.contains(text));
    }

    /** The stand id of the backpack the viewer last saw mounted on the entity, or -1. */
    private static int standOn(HostPlayer viewer, Player wearer) {
        List<HostPacket> mounts = packets(viewer, "PacketPlayOutMount").stream()
            .filter(packet -> packet.entityId() == wearer.getEntityId()).toList();
        // The latest mount is taken, so a stand replaced later is the one reported; the first
        // passenger id is read as the stand.
        return mounts.isEmpty() ? -1 : mounts.get(mounts.size() - 1).entityIds()[0];
    }

    private static boolean destroyed(HostPlayer viewer, int standId) {
        return packets(viewer, "PacketPlayOutEntityDestroy").stream()
            .anyMatch(packet -> packet.entityIds()[0] == standId);
    }

    @Test
    void dressesListedNpcsAfterEnableSpawnAndReloadAndUndressesThem() throws Exception {
        setFile("modules/citizens.yml", "enabled", true);  // bundled: npc 0 wears bag and crown
        setFile("modules/citizens.yml", "npc.1", List.of("crown"));
        setFile("modules/citizens.yml", "npc.7", List.of("bag"));
        startWithNpcs(true);
        HostPlayer viewer = join("Steve");
        NPC guide = CitizensAPI.getNPCRegistry().getById(0);
        NPC guard = CitizensAPI.getNPCRegistry().getById(1);
        Player guideEntity = (Player) guide.getEntity();
        ItemStack crown = CosmeticPlugin.getAPI().getCosmeticByName("crown").getCosmeticItem();

        // Dressing waits 20 ticks: after 19 the head is still empty, and the 20th puts the crown
        // on.
        server.tick(19);
        assertNull(helmet(guideEntity));
        server.tick();
        assertEquals(crown, helmet(guideEntity));
        // The stand must also have been spawned for the viewer, not just mounted.
        int stand = standOn(viewer, guideEntity);
        assertTrue(packets(viewer, "PacketPlayOutSpawnEntityLiving").stream().anyMatch(p -> p.entityId() == stand));
        // Unknown ids and NPCs not yet spawned are only logged; the other NPCs are still dressed.
        assertTrue(logged("there is no NPC with id 7"));
        assertTrue(logged("NPC (id 1) isn't spawned yet"));

        // Spawning later gets the same 20-tick delay as at enable.
        guard.spawn(spot);
        Player guardEntity = (Player) guard.getEntity();
        server.tick(19);
        assertNull(helmet(guardEntity));
        server.tick();
        assertEquals(crown, helmet(guardEntity));

        // Despawning takes the crown off at once and destroys the backpack stand for viewers.
        guide.despawn();
        assertNull(helmet(guideEntity));
        assertTrue(destroyed(viewer, stand));

        // NPC 1's list becomes only the bag, so after the reload it should carry a stand and lose
        // the crown.
        setFile("modules/citizens.yml", "npc.1", List.of("bag"));
        server.dispatchCommand(server.getConsoleSender(), "cosmetics reload");
        server.tick(20);
        int guardStand = standOn(viewer, guardEntity);
        assertTrue(guardStand > 0);
        assertNull(helmet(guardEntity), "the crown left its list");

        // Disabling the plugin strips the remaining NPC and destroys its stand.
        server.getPluginManager().disablePlugin(plugin);
        assertNull(helmet(guardEntity));
        assertTrue(destroyed(viewer, guardStand));
    }

    @ParameterizedTest
    @CsvSource({"false, true, citizens plugin is not exist", "true, false, this module is not enabled"})
    void registersNothingWithoutCitizensOrWhenDisabled(boolean citizens, boolean enabled, String log) throws Exception {
        setFile("modules/citizens.yml", "enabled", enabled);
        setFile("modules/citizens.yml", "npc.1", List.of("crown"));
        startWithNpcs(citizens);
        NPC guard = CitizensAPI.getNPCRegistry().getById(1);
        guard.spawn(spot);
        // Forty ticks are twice the dressing delay, so a skipped dressing cannot just be late.
        server.tick(40);
        assertNull(helmet((Player) CitizensAPI.getNPCRegistry().getById(0).getEntity()));
        assertNull(helmet((Player) guard.getEntity()));
        assertTrue(logged(log));
        // In neither case does any log line mention the Citizens Module.
        assertFalse(logged("Citizens Module"));
    }
}
