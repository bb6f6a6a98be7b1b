/*
 * Checks how player events change the cosmetics that another player sees. startWearing puts a
 * backpack and crown on Steve with a 10-tick equip delay while Alex watches. fire passes events
 * straight to the plugin manager, and the packet helpers read what Alex was sent. Death, respawn
 * and teleport take both cosmetics off and later put them back. A bed or swimming out of water
 * hides only the backpack. Equip and unequip commands are run as the console.
 */
package com.prisarel.cosmetics;

import static com.prisarel.cosmetics.ShowCosmeticsTest.head;
import static com.prisarel.cosmetics.TickRulesTest.backpackShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedEnterEvent.BedEnterResult;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.host.HostPlayer;
import org.junit.jupiter.api.Test;

class EventRulesTest extends PluginHarness {

    /**
     * Counting this packet for the viewer shows when the backpack stand is spawned again.
     */
    private static final String SPAWN = "PacketPlayOutSpawnEntityLiving";
    private HostPlayer wearer;
    private HostPlayer viewer;

    private void startWearing() throws Exception {
        // The 10-tick delay sets the timing that reequippedAfterTheDelay checks.
        setFile("config.yml", "equip-delay", 10);
        start();
        wearer = join("Steve", "playercosmetics.equip", "playercosmetics.unequip");
        viewer = join("Alex");
        wearer.chat("/cosmetics equip bag");
        wearer.chat("/cosmetics equip crown");
        // One tick lets the equips reach the viewer before any event is fired.
        server.tick();
    }

    private void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** The backpack is put on again 10 ticks later, then taken off for 5 ticks while players nearby resync. */
    private void reequippedAfterTheDelay() {
        // After 9 ticks the count is taken. It must grow by exactly one on the tenth tick.
        server.tick(9);
        int spawns = packets(viewer, SPAWN).size();
        server.tick();
        assertEquals(spawns + 1, packets(viewer, SPAWN).size());
        // Six more ticks pass the 5-tick resync window. After that, the backpack and the paper
        // crown must both be visible again.
        server.tick(6);
        assertTrue(backpackShown(viewer));
        assertEquals(Material.PAPER, head(viewer, wearer));
    }

    @Test
    void deathTakesBothOffAndRespawnOrTeleportPutsThemBackAfterTheDelay() throws Exception {
        startWearing();
        // Death must take both cosmetics off at once, without waiting for a tick.
        fire(new PlayerDeathEvent(wearer, new ArrayList<>(), 0, null));
        assertFalse(backpackShown(viewer));
        assertEquals(Material.AIR, head(viewer, wearer));
        fire(new PlayerRespawnEvent(wearer, wearer.getLocation(), false));
        reequippedAfterTheDelay();

        // A 2-block teleport alone must cause the same delayed re-equip as a respawn.
        wearer.teleport(wearer.getLocation().add(2, 0, 0));
        reequippedAfterTheDelay();
    }

    @Test
    void sleepingAndCrawlingOnLandTakeTheBackpackOffUntilTheyEnd() throws Exception {
        startWearing();
        Block block = wearer.getLocation().getBlock();
        fire(new PlayerBedEnterEvent(wearer, block, BedEnterResult.OK));
        // While in bed only the backpack is gone; the crown stays on the head.
        server.tick(3);
        assertFalse(backpackShown(viewer));
        assertEquals(Material.PAPER, head(viewer, wearer));
        fire(new PlayerBedLeaveEvent(wearer, block, false));
        // One tick after leaving the bed is enough for the backpack to show again.
        server.tick();
        assertTrue(backpackShown(viewer));

        wearer.setSwimming(true);
        server.tick(3);
        assertFalse(backpackShown(viewer));
        wearer.setSwimming(false);
        server.tick();
        assertTrue(backpackShown(viewer));

        // Swimming in water is no crawl.
        block.setType(Material.WATER);
        // With water at the player's block, the swimming flag must leave the backpack on.
        wearer.setSwimming(true);
        server.tick();
        assertTrue(backpackShown(viewer));
    }

    @Test
    void equipAndUnequipCommandsRunAsTheConsole() throws Exception {
        startWearing();
        List<String> said = new ArrayList<>();
        // A say command registered here records each sender and its arguments, so the crown's
        // equip and unequip commands can be seen.
        server.getCommandMap().register("test", new Command("say") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                said.add(sender.getName() + ": " + String.join(" ", args));
                return true;
            }
        });
        wearer.chat("/cosmetics equip crown");
        server.tick(3);
        wearer.chat("/cosmetics unequip Steve");
        // The crown was already worn, so equipping it again takes it off first.
        assertEquals(List.of("CONSOLE: Steve took off the crown", "CONSOLE: Steve put on the crown",
            "CONSOLE: Steve took off the crown"), said);
    }
}
