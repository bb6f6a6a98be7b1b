/*
 * Drives the public CosmeticAPI and the three cosmetic events against a running plugin on the test
 * host. The first test equips through CosmeticItem and checks the wearing queries and both unequip
 * modes. The second registers a listener that vetoes one cosmetic and records the order of equip
 * and unequip events.
 */
package com.prisarel.cosmetics;

import static com.prisarel.cosmetics.CommandTest.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisarel.cosmetics.api.CosmeticAPI;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.api.events.CosmeticEquipEvent;
import com.prisarel.cosmetics.api.events.CosmeticPreEquipEvent;
import com.prisarel.cosmetics.api.events.CosmeticUnequipEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.host.HostPlayer;
import org.junit.jupiter.api.Test;

class ApiTest extends PluginHarness {

    @Test
    void theApiAnswersAndUnequips() throws Exception {
        start();
        HostPlayer steve = join("Steve");
        CosmeticAPI api = CosmeticPlugin.getAPI();
        CosmeticPlayer data = api.getPlayer(steve);
        // The API hands back the very record the data manager keeps, so changes made through it
        // are the stored data.
        assertSame(plugin.getDataManager().getOrCreatePlayerData(steve), data);
        // "CROWN" in capitals still finds the crown, so name lookup here ignores case.
        api.getCosmeticByName("CROWN").equipCosmetic(data, null);
        api.getCosmeticByName("guitar").equipCosmetic(data, null);
        assertTrue(api.isWearingHelmet(steve));
        assertTrue(api.isWearingBackpack(steve));
        assertNull(api.getCosmeticByName("nothing"));
        // With true the backpack is only taken off: isWearingBackpack turns false while
        // getBackpack still names the guitar.
        api.unequipBackpack(data, true);
        assertFalse(api.isWearingBackpack(steve));
        assertEquals("guitar", data.getBackpack().getCosmeticName());
        // With false the helmet is both taken off and cleared from the record.
        api.unequipHelmet(data, false);
        assertFalse(api.isWearingHelmet(steve));
        assertNull(data.getHelmet());
        // The slot is chosen from the cosmetic passed, here the stored guitar, and false clears
        // it.
        api.unequipCosmeticByType(data, data.getBackpack(), false);
        assertNull(data.getBackpack());
    }

    @Test
    void listenersSeeAndCanStopEquips() throws Exception {
        start();
        HostPlayer steve = join("Steve", "playercosmetics.equip", "playercosmetics.unequip");
        List<String> seen = new ArrayList<>();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(CosmeticPreEquipEvent event) {
                // Cancels only the crown; every other equip passes.
                event.setCancelled(event.getCosmetic().getCosmeticName().equals("crown"));
            }

            @EventHandler
            public void on(CosmeticEquipEvent event) {
                seen.add("equip " + event.getCosmetic().getCosmeticName() + " " + event.getPlayer().getName());
            }

            @EventHandler
            public void on(CosmeticUnequipEvent event) {
                seen.add("unequip " + event.getCosmetic().getCosmeticName() + " " + event.getPlayer().getName());
            }
        }, plugin);
        steve.chat("/cosmetics equip crown");
        // No helmet was ever shown and none is stored, so the cancelled equip left no trace.
        assertNull(shown(steve, steve, false));
        assertNull(CosmeticPlugin.getAPI().getPlayer(steve).getHelmet());
        steve.chat("/cosmetics equip cowboy");
        steve.chat("/cosmetics equip bunny");
        // Ticks pass so any scheduled re-equip runs before the head is checked.
        server.tick(3);
        assertEquals("§fBunny Ears", shown(steve, steve, false), "a switched helmet stays switched");
        steve.chat("/cosmetics unequip Steve");
        // The crown fires nothing, and switching from cowboy to bunny fires cowboy's unequip
        // before bunny's equip.
        assertEquals(List.of("equip cowboy Steve", "unequip cowboy Steve", "equip bunny Steve", "unequip bunny Steve"), seen);
    }
}
