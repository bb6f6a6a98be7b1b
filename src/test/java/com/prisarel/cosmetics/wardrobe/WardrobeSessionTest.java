/*
 * Checks that a player who leaves while inside the wardrobe is put back in it later. This happens
 * at the next join, at an AuthMe login when that plugin is present, or after a restart from the
 * sessions kept in data.yml. steveInside enters the wardrobe and waits until the player is inside,
 * and assertPutBack checks the put-back sequence of exit location, title and model.
 */
package com.prisarel.cosmetics.wardrobe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisarel.cosmetics.PluginHarness;

import java.nio.file.Files;
import java.util.List;

import fr.xephi.authme.events.LoginEvent;

import org.bukkit.host.HostPlayer;
import org.junit.jupiter.api.Test;

class WardrobeSessionTest extends PluginHarness {

    HostPlayer steveInside() {
        HostPlayer steve = join("Steve", "cosmetics.wardrobe");
        steve.chat("/cosmetics wardrobe");
        // The same 22-tick wait that assertPutBack uses before checking the player is inside.
        server.tick(22);
        return steve;
    }

    /** After the join (or login): at the exit location at once, back in the wardrobe 20 ticks later. */
    void assertPutBack(HostPlayer steve) {
        assertEquals(20.0, steve.getLocation().getX());
        server.tick(20);
        assertEquals("§dWardrobe", steve.getTitles().get(0).title());
        server.tick(22);
        // A Y of 1000.0 and exactly one model spawn show the player is inside again.
        assertEquals(1000.0, steve.getLocation().getY());
        assertEquals(1, packets(steve, "PacketPlayOutNamedEntitySpawn").size());
    }

    @Test
    void aPlayerWhoQuitsInsideIsPutBackAtTheNextJoin() throws Exception {
        WardrobeTest.setLocations(dataFile("data.yml"));
        start();
        HostPlayer steve = steveInside();
        int npc = packets(steve, "PacketPlayOutNamedEntitySpawn").get(0).entityId();
        server.quit(steve);
        // Within 26 ticks of the quit, the model's entity is destroyed for that player.
        server.tick(26);
        assertEquals(npc, packets(steve, "PacketPlayOutEntityDestroy").get(0).entityId());
        // Gone again before the put-back: it waits for the next join.
        server.quit(join("Steve"));
        server.tick(20);
        // Leaving again before the put-back must log no exception, and the session stays for the
        // next join.
        assertTrue(server.getLogLines().stream().noneMatch(line -> line.contains("exception")));

        assertPutBack(join("Steve"));
    }

    @Test
    void aPlayerWhoQuitsBeforeTheModelAppearsGetsNoneUntilTheNextJoin() throws Exception {
        WardrobeTest.setLocations(dataFile("data.yml"));
        start();
        HostPlayer steve = join("Steve", "cosmetics.wardrobe");
        steve.chat("/cosmetics wardrobe");
        server.tick(5);
        server.quit(steve);
        server.tick(20);
        // Quitting 5 ticks after the command means no model was ever spawned.
        assertEquals(List.of(), packets(steve, "PacketPlayOutNamedEntitySpawn"));

        assertPutBack(join("Steve"));
    }

    @Test
    void withAuthMeTheSessionIsRestoredAtLogin() throws Exception {
        WardrobeTest.setLocations(dataFile("data.yml"));
        start();
        server.stop();
        // AuthMe has to be there before the plugin enables.
        startWith("AuthMe");
        server.quit(steveInside());
        HostPlayer steve = join("Steve");
        server.tick(42);
        // Before the login the player stays off the exit location and gets no title.
        assertEquals(0.5, steve.getLocation().getX());
        assertEquals(List.of(), steve.getTitles());

        server.getPluginManager().callEvent(new LoginEvent(steve));
        assertPutBack(steve);
    }

    @Test
    void sessionsSurviveARestart() throws Exception {
        WardrobeTest.setLocations(dataFile("data.yml"));
        start();
        String uuid = steveInside().getUniqueId().toString();
        restart();
        // The stop writes the open session to data.yml under wardrobe-sessions, and the new start
        // reads it back.
        assertTrue(Files.readString(dataFile("data.yml").toPath()).contains("wardrobe-sessions:\n- " + uuid));
        assertTrue(server.getLogLines().contains("[INFO] [PlayerCosmetics] Successfully restored " + uuid + " wardrobe session!"));

        assertPutBack(join("Steve"));
    }
}
