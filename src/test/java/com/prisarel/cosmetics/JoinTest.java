/*
 * Checks when a joining player's saved cosmetics appear: after a join delay, and with AuthMe only
 * once the login event fires. It also checks that asynchronous pre-logins on several threads each
 * keep their own player record. Saved data is seeded in data.yml before start, and what Steve sees
 * is read with the packet helpers from FileStorageTest.
 */
package com.prisarel.cosmetics;

import static com.prisarel.cosmetics.FileStorageTest.STEVE;
import static com.prisarel.cosmetics.FileStorageTest.shown;
import static com.prisarel.cosmetics.FileStorageTest.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.xephi.authme.events.LoginEvent;

import java.net.InetAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.host.HostPlayer;
import org.junit.jupiter.api.Test;

class JoinTest extends PluginHarness {

    @Test
    void joinDelayHoldsTheBackpackBackThatManySeconds() throws Exception {
        // The delay of 2 counts in seconds. At 20 ticks a second, the backpack must still be
        // missing after 39 ticks and shown on the 40th.
        setFile("config.yml", "backpack-equip-join-delay", 2);
        setFile("data.yml", "data." + STEVE + ".backpack.name", "bag");
        start();
        HostPlayer steve = join("Steve");
        assertNull(shown(steve, steve, true), "not at join");
        server.tick(39);
        assertNull(shown(steve, steve, true), "not during the delay");
        server.tick();
        // No colour was seeded, so 139,69,19 is the bag's own default colour.
        assertEquals("Bag 139,69,19", shown(steve, steve, true));
    }

    @Test
    void withAuthMeCosmeticsComeBackAtLogin() throws Exception {
        setFile("data.yml", "data." + STEVE + ".backpack.name", "bag");
        startWith("AuthMe");
        HostPlayer alex = join("Alex");
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip guitar Alex");
        HostPlayer steve = join("Steve");
        // With AuthMe present, Steve is sent nothing at join, not even the cosmetics of players
        // already online.
        assertTrue(steve.getReceivedPackets().isEmpty(), "nothing at join");
        server.tick(5);
        assertEquals(-1, stand(steve, steve.getEntityId()), "nothing before the login");

        server.getPluginManager().callEvent(new LoginEvent(steve));
        // At login Alex's guitar is sent to Steve at once, but Steve's own backpack still waits
        // for the ticks that follow.
        assertEquals("Guitar 160,101,64", shown(steve, alex, true));
        assertEquals(-1, stand(steve, steve.getEntityId()));
        server.tick(10);
        assertEquals("Bag 139,69,19", shown(steve, steve, true));
    }

    @Test
    void preLoginsOnSeveralThreadsEachKeepTheirRecord() throws Exception {
        startWith("AuthMe");
        // Fifty thousand distinct ids are pre-logged in across four threads. Each record read
        // afterwards must still carry the flag its pre-login set, so a record replaced by another
        // thread's write would show up unflagged.
        List<UUID> ids = Stream.generate(UUID::randomUUID).limit(50000).toList();
        ExecutorService logins = Executors.newFixedThreadPool(4);
        ids.forEach(id -> logins.execute(() -> server.getPluginManager()
            .callEvent(new AsyncPlayerPreLoginEvent("P", InetAddress.getLoopbackAddress(), id))));
        logins.shutdown();
        // The wait is capped at thirty seconds, so a stalled pool fails the test instead of
        // hanging it.
        assertTrue(logins.awaitTermination(30, TimeUnit.SECONDS));
        assertTrue(ids.stream().allMatch(id -> plugin.getDataManager().getOrCreatePlayerData(id).isTpDelay()),
            "the record each pre-login flagged is the one kept");
    }
}
