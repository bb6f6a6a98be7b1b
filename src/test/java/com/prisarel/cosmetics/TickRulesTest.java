/*
 * Checks the per-tick rules that take cosmetics off a wearer and put them back, as seen in the
 * packets a viewer receives. Some rules hide only the backpack: a nether portal or water block at
 * the wearer's position, an elytra, a riptide trident in hand, or looking down. Others hide both
 * cosmetics: invisibility, spectator mode, a blacklisted world or the wardrobe. Each check
 * switches a condition on, ticks, checks what the viewer sees, switches it off and ticks again.
 * The last test counts unequip events to show that each rule takes a lone helmet off once, not on
 * every tick.
 */
package com.prisarel.cosmetics;

import static com.prisarel.cosmetics.ShowCosmeticsTest.head;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisarel.cosmetics.api.events.CosmeticUnequipEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.host.HostPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class TickRulesTest extends PluginHarness {

    private HostPlayer wearer;
    private HostPlayer viewer;

    /** Starts with a wearer of the bag and the crown, and a viewer beside them. */
    void startWearing(Object... config) throws Exception {
        // config holds key and value pairs in turn, each written to config.yml before the start.
        for (int i = 0; i < config.length; i += 2) {
            setFile("config.yml", (String) config[i], config[i + 1]);
        }
        start();
        wearer = join("Steve", "playercosmetics.equip");
        viewer = join("Alex");
        wearer.chat("/cosmetics equip bag");
        wearer.chat("/cosmetics equip crown");
        // One tick so both cosmetics are out before a test checks them.
        server.tick();
    }

    /** Whether the viewer's last spawn or destroy packet is a spawn. */
    static boolean backpackShown(HostPlayer viewer) {
        List<Object> sent = viewer.getReceivedPackets();
        // Scans from the newest packet back, and the first spawn or destroy of any entity decides.
        // If there is neither, the result is hidden.
        for (int i = sent.size() - 1; i >= 0; i--) {
            String kind = sent.get(i).getClass().getSimpleName();
            if (kind.equals("PacketPlayOutSpawnEntityLiving") || kind.equals("PacketPlayOutEntityDestroy")) {
                return kind.equals("PacketPlayOutSpawnEntityLiving");
            }
        }
        return false;
    }

    private void backpackOffWhile(Runnable on, Runnable off) {
        on.run();
        server.tick();
        // Only the backpack goes, so the viewer is still sent the crown's paper item.
        assertFalse(backpackShown(viewer));
        assertEquals(Material.PAPER, head(viewer, wearer));
        off.run();
        server.tick();
        assertTrue(backpackShown(viewer));
    }

    private void bothOffWhile(Runnable on, Runnable off, int ticksToEnd) {
        on.run();
        server.tick();
        assertFalse(backpackShown(viewer));
        // Both go, so the viewer is sent an empty head slot.
        assertEquals(Material.AIR, head(viewer, wearer));
        off.run();
        // ticksToEnd covers conditions that end more than one tick after the off step, such as a
        // potion running out.
        server.tick(ticksToEnd);
        assertTrue(backpackShown(viewer));
        assertEquals(Material.PAPER, head(viewer, wearer));
    }

    private void setBlock(Material type) {
        wearer.getWorld().getBlockAt(wearer.getLocation()).setType(type);
    }

    private void setPitch(float pitch) {
        Location location = wearer.getLocation();
        location.setPitch(pitch);
        wearer.setLocation(location);
    }

    @Test
    void backpackIsOffInPortalsWithElytraRiptideInWaterAndLookingDown() throws Exception {
        startWearing("waterUnequip", true);
        ItemStack riptide = new ItemStack(Material.TRIDENT);
        riptide.addEnchantment(Enchantment.RIPTIDE, 1);
        backpackOffWhile(() -> setBlock(Material.NETHER_PORTAL), () -> setBlock(Material.AIR));
        backpackOffWhile(() -> wearer.getInventory().setChestplate(new ItemStack(Material.ELYTRA)),
            () -> wearer.getInventory().setChestplate(null));
        backpackOffWhile(() -> wearer.getInventory().setItemInMainHand(riptide),
            () -> wearer.getInventory().setItemInMainHand(new ItemStack(Material.TRIDENT)));
        // waterUnequip is set at the start for this water check.
        backpackOffWhile(() -> setBlock(Material.WATER), () -> setBlock(Material.AIR));
        // The threshold lies between pitch 59 and 60: 60 hides the bag and 59 brings it back.
        backpackOffWhile(() -> setPitch(60), () -> setPitch(59));
    }

    @Test
    void bothAreOffWhileInvisibleSpectatingInABlacklistedWorldOrInTheWardrobe() throws Exception {
        setFile("config.yml", "blacklistedWorlds", List.of("world_nether"));
        // Far enough that the viewer keeps seeing the wearer in the wardrobe's limbo.
        startWearing("tracking-range", 2000);
        Location spawn = wearer.getLocation();
        // The invisibility lasts 3 ticks and the off step does nothing, so the effect running out
        // during the wait is what brings both back.
        bothOffWhile(() -> wearer.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 3, 0)),
            () -> { }, 3);
        bothOffWhile(() -> wearer.setGameMode(GameMode.SPECTATOR), () -> wearer.setGameMode(GameMode.SURVIVAL), 1);
        Location nether = new Location(server.addWorld("world_nether"), 0, 64, 0);
        // Both players move so the viewer stays in the wearer's world and would see the cosmetics
        // if they were shown.
        bothOffWhile(() -> List.of(wearer, viewer).forEach(player -> player.setLocation(nether)),
            () -> List.of(wearer, viewer).forEach(player -> player.setLocation(spawn)), 1);

        wearer.setOp(true);
        // As op, runs the setup command three times, clicking slots 0, 1 and 2 in turn.
        for (int slot = 0; slot < 3; slot++) {
            wearer.chat("/cosmetics wardrobesetup");
            wearer.click(slot);
        }
        // The wardrobe makes the player a spectator; back in survival there, the wardrobe rule still holds.
        bothOffWhile(() -> {
            // The wardrobe gets 25 ticks before the game mode is switched. The off step is a
            // sneak, and both must be back within 28 ticks after it.
            wearer.chat("/cosmetics wardrobe");
            server.tick(25);
            wearer.setGameMode(GameMode.SURVIVAL);
        }, () -> wearer.sneak(true), 28);
    }

    @Test
    void aHelmetAloneIsOffWhileInvisibleOrSpectatingAndEachRuleTakesItOffOnce() throws Exception {
        setFile("config.yml", "blacklistedWorlds", List.of("world_nether"));
        start();
        wearer = join("Steve");
        viewer = join("Alex");
        // Equipped from the console, so the wearer needs no permission and wears the crown alone.
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip crown Steve");
        List<String> unequips = new ArrayList<>();
        // Records each unequip event's cosmetic name, to count how often a rule takes the crown
        // off.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(CosmeticUnequipEvent event) {
                unequips.add(event.getCosmetic().getCosmeticName());
            }
        }, plugin);
        wearer.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 40, 0));
        // After the 40 ticks the head is still air and the crown has been taken off once, not once
        // per tick. One tick more puts the paper back.
        server.tick(40);
        assertEquals(Material.AIR, head(viewer, wearer));
        assertEquals(List.of("crown"), unequips);
        server.tick();
        assertEquals(Material.PAPER, head(viewer, wearer));
        wearer.setGameMode(GameMode.SPECTATOR);
        server.tick();
        assertEquals(Material.AIR, head(viewer, wearer));
        wearer.setGameMode(GameMode.SURVIVAL);
        server.tick();
        assertEquals(Material.PAPER, head(viewer, wearer));
        wearer.setLocation(new Location(server.addWorld("world_nether"), 0, 64, 0));
        server.tick(40);
        // Forty ticks in the blacklisted world add just one more unequip, making three, one each
        // for invisibility, spectator mode and the world.
        assertEquals(List.of("crown", "crown", "crown"), unequips);
    }
}
