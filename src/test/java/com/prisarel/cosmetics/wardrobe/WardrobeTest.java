/*
 * Plays the wardrobe end to end on the test host. Fixed enter, exit and model locations are
 * written to data.yml before the plugin starts, and players join with chosen permissions. Each
 * test then reads the packets a client received to find the model, the stand carrying its backpack
 * and the camera stand by entity id. It checks positions, the boss bar, visibility and messages at
 * fixed tick counts after the wardrobe command. The tests cover entering, dressing the model
 * through the menus, leaving by sneaking or by the time limit, blocked chat and the command's
 * permissions.
 */
package com.prisarel.cosmetics.wardrobe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.PluginHarness;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.configs.ConfigValue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.host.HostPacket;
import org.bukkit.host.HostPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class WardrobeTest extends PluginHarness {

    /** data.yml with enter (10, 64, 0, yaw 90), exit (20, 64, 0) and model (12, 64, 0) locations. */
    static void setLocations(File dataYml) throws Exception {
        // The two %s fill x and yaw, while y 64, z 0 and pitch 0 are fixed; the "==" key lets
        // Bukkit's YAML loader rebuild a Location from the map.
        String location = "{'==': org.bukkit.Location, world: world, x: %s, y: 64.0, z: 0.0, yaw: %s, pitch: 0.0}\n";
        // The plugin's folder may not exist yet when this runs before start().
        dataYml.getParentFile().mkdirs();
        // Gives enter x 10 with yaw 90, exit x 20 and model x 12. Each formatted entry ends in a
        // newline, so the three keys line up under wardrobe.
        Files.writeString(dataYml.toPath(), "wardrobe:\n  enterLocation: " + location.formatted(10.0, 90.0)
                + "  exitLocation: " + location.formatted(20.0, 0.0) + "  modelLocation: " + location.formatted(12.0, 0.0));
    }

    static List<Player> bossBarPlayers() {
        // The first configured boss bar; the tests treat its players as the ones inside the
        // wardrobe.
        return ConfigValue.WARDROBE_BOSSBARS.get(0).getPlayers();
    }

    static ItemStack head(HostPlayer player, int entityId) {
        List<HostPacket> equipment = packets(player, "PacketPlayOutEntityEquipment").stream()
                .filter(packet -> packet.entityId() == entityId).toList();
        // Later equipment packets replace earlier ones, so the last one for the entity is its
        // current HEAD item.
        return equipment.get(equipment.size() - 1).equipment().get("HEAD");
    }

    void console(String command) {
        // Runs as the console sender, so no player permission is involved.
        server.dispatchCommand(server.getConsoleSender(), command);
    }

    /** Starts with the locations set, Alex online and Steve inside the wardrobe. */
    HostPlayer enter() throws Exception {
        setLocations(dataFile("data.yml"));
        start();
        join("Alex");
        // playercosmetics.open lets the tests open the cosmetics menus while inside.
        HostPlayer steve = join("Steve", "cosmetics.wardrobe", "playercosmetics.open");
        steve.chat("/cosmetics wardrobe");
        // 22 ticks is the point where the first test finds the player at y 1000, inside the
        // wardrobe.
        server.tick(22);
        return steve;
    }

    static int npc(HostPlayer player) {
        // The first player-spawn packet the client received is taken as the model.
        return packets(player, "PacketPlayOutNamedEntitySpawn").get(0).entityId();
    }

    /** Picks red for the bag in the colour menu and takes it. */
    static void paintBag(HostPlayer player) {
        player.chat("/cosmetics");
        player.click(10);
        player.click(47);
        player.click(1);
        player.click(34);
    }

    @ParameterizedTest
    @ValueSource(strings = {"v1_16_R3", "v1_17_R1", "v1_18_R1", "v1_18_R2"})
    void entersTheWardrobeWithAModelOfThePlayer(String version) throws Exception {
        setLocations(dataFile("data.yml"));
        start(version);
        HostPlayer alex = join("Alex");
        HostPlayer steve = join("Steve", "cosmetics.wardrobe");
        // Reflection reaches the server-side player and its GameProfile through whatever versioned
        // class the host loaded for this version.
        Object handle = steve.getClass().getMethod("getHandle").invoke(steve);
        GameProfile profile = (GameProfile) handle.getClass().getMethod("getProfile").invoke(handle);
        // A textures property is added so the model's player-info packet can be checked for
        // skin=steve-skin.
        profile.getProperties().put("textures", new Property("textures", "steve-skin", "signed"));
        console("cosmetics equip crown Steve");
        console("cosmetics equip guitar Steve");
        server.tick();
        // Clearing here makes every packet index below count from the wardrobe command.
        steve.getReceivedPackets().clear();

        steve.chat("/cosmetics wardrobe");
        assertEquals("§dWardrobe", steve.getTitles().get(0).title());
        server.tick(20);
        // Twenty ticks in, the player stands at x 20; two ticks later they are at y 1000, where
        // they stay while inside.
        assertEquals(20.0, steve.getLocation().getX());
        server.tick(2);
        assertEquals(1000.0, steve.getLocation().getY());
        assertEquals(List.of(steve), bossBarPlayers());
        // Other players are hidden from the one inside.
        assertFalse(steve.canSee(alex));
        // The pattern is any token, then ADD_PLAYER, then a profile named Steve whose skin is the
        // property added above.
        assertTrue(packets(steve, "PacketPlayOutPlayerInfo").get(0).describe().matches("\\S+ ADD_PLAYER \\[Steve/.*/skin=steve-skin]"));
        HostPacket spawn = packets(steve, "PacketPlayOutNamedEntitySpawn").get(0);
        // The model is named after the player and spawns at the model location (12, 64, 0).
        assertTrue(spawn.describe().contains("name=Steve") && spawn.describe().endsWith("at 12.00,64.00,0.00"));
        int npc = spawn.entityId();
        // The equipped crown shows as paper on the model's head.
        assertEquals(Material.PAPER, head(steve, npc).getType());
        // The mount whose vehicle is the model names the backpack stand as its first passenger,
        // and that stand's head shows the guitar.
        int stand = packets(steve, "PacketPlayOutMount").stream().filter(packet -> packet.entityId() == npc).findFirst().orElseThrow().entityIds()[0];
        assertEquals("§eGuitar", head(steve, stand).getItemMeta().getDisplayName());
        int camera = packets(steve, "PacketPlayOutCamera").get(0).entityId();
        assertTrue(packets(steve, "PacketPlayOutSpawnEntityLiving").stream()
                .anyMatch(packet -> packet.entityId() == camera && packet.describe().contains("ARMOR_STAND at 10.00,63.50,0.00")));
        int turns = packets(steve, "PacketPlayOutEntityHeadRotation").size();
        server.tick();
        // Each tick adds two head-rotation packets, so the model keeps turning.
        assertEquals(turns + 2, packets(steve, "PacketPlayOutEntityHeadRotation").size());
        // Alex receives nothing about the model.
        assertTrue(alex.getReceivedPackets().stream().noneMatch(packet -> ((HostPacket) packet).entityId() == npc));

        // Forty-two ticks in, the player is told how to leave and hears the level-up sound.
        server.tick(20);
        assertEquals("§7Sneak to leave the wardrobe.", lastMessage(steve));
        assertEquals("ENTITY_PLAYER_LEVELUP", steve.getSounds().get(0).sound());
    }

    @Test
    void theMenusDressTheModelOnly() throws Exception {
        HostPlayer steve = enter();
        HostPlayer alex = (HostPlayer) server.getPlayer("Alex");
        int npc = npc(steve);
        steve.chat("/cosmetics");
        steve.click(53);
        steve.click(10);
        // Clicking in the menus dresses the model, whose head now shows paper.
        assertEquals(Material.PAPER, head(steve, npc).getType());
        paintBag(steve);
        int stand = packets(steve, "PacketPlayOutMount").get(0).entityIds()[0];
        // The first mount's vehicle is the model, so its passenger is the backpack stand, now
        // wearing the bag dyed red.
        assertEquals(npc, packets(steve, "PacketPlayOutMount").get(0).entityId());
        assertEquals(Color.RED, ((LeatherArmorMeta) head(steve, stand).getItemMeta()).getColor());
        // Wardrobe entities are expected to have ids at or above the model's, so this proves Alex
        // saw none of them.
        assertTrue(alex.getReceivedPackets().stream().noneMatch(packet -> ((HostPacket) packet).entityId() >= npc));
        assertEquals(null, CosmeticPlugin.getAPI().getPlayer(steve).getHelmet());
        // Trying things on leaves the player's own helmet and backpack empty.
        assertEquals(null, CosmeticPlugin.getAPI().getPlayer(steve).getBackpack());

        steve.chat("/cosmetics");
        steve.click(49);
        // Slot 49 clears the outfit: the model's head goes to air and the backpack stand is
        // destroyed.
        assertEquals(Material.AIR, head(steve, npc).getType());
        assertEquals(stand, packets(steve, "PacketPlayOutEntityDestroy").get(0).entityId());
    }

    @Test
    void sneakingLeavesWithTheModelsCosmetics() throws Exception {
        setLocations(dataFile("data.yml"));
        start();
        HostPlayer alex = join("Alex");
        // cosmetics.backpack.bag makes the bag owned, so it can be kept on leaving.
        HostPlayer steve = join("Steve", "cosmetics.wardrobe", "playercosmetics.open", "cosmetics.backpack.bag");
        // Creative mode is set so the check after leaving shows the original game mode comes back.
        steve.setGameMode(GameMode.CREATIVE);
        console("cosmetics equip crown Steve");
        steve.chat("/cosmetics wardrobe");
        server.tick(22);
        int npc = npc(steve);
        int camera = packets(steve, "PacketPlayOutCamera").get(0).entityId();
        paintBag(steve);
        int stand = packets(steve, "PacketPlayOutMount").stream().filter(packet -> packet.entityId() == npc).findFirst().orElseThrow().entityIds()[0];
        steve.chat("/cosmetics");
        steve.click(53);
        steve.click(48);

        steve.sneak(true);
        // Sneaking at once removes the player from the boss bar and shows Alex again.
        assertEquals(List.of(), bossBarPlayers());
        assertTrue(steve.canSee(alex));
        server.tick(26);
        // After 26 more ticks the player is at the exit location (x 20, y 64).
        assertEquals(20.0, steve.getLocation().getX());
        assertEquals(64.0, steve.getLocation().getY());
        // A second camera packet hands the view back to the player's own entity.
        assertEquals(steve.getEntityId(), packets(steve, "PacketPlayOutCamera").get(1).entityId());
        assertTrue(packets(steve, "PacketPlayOutEntityDestroy").stream().map(HostPacket::entityId).toList()
                .containsAll(List.of(npc, camera, stand)));
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        assertEquals("§aYour outfit has been saved.", lastMessage(steve));
        CosmeticPlayer own = CosmeticPlugin.getAPI().getPlayer(steve);
        assertEquals("bag", own.getBackpack().getCosmeticName());
        assertEquals(Color.RED, own.getBackpackColor());
        // The saved outfit is the model's, so the red bag is kept and the crown worn before
        // entering is gone.
        assertEquals(null, own.getHelmet());
    }

    @Test
    void enteringAgainInsideAndLeavingBeforeItIsDoneLeavesForGood() throws Exception {
        HostPlayer steve = enter();
        // A second wardrobe command while already inside must not start a second visit.
        steve.chat("/cosmetics wardrobe");
        steve.sneak(true);
        server.tick(30);
        assertEquals(64.0, steve.getLocation().getY());
        // A single model spawn shows the repeat command created no second model, and leaving
        // restores survival mode.
        assertEquals(1, packets(steve, "PacketPlayOutNamedEntitySpawn").size());
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
    }

    @Test
    void chatAndOtherCommandsAreBlockedInside() throws Exception {
        HostPlayer steve = enter();
        HostPlayer alex = (HostPlayer) server.getPlayer("Alex");
        steve.chat("hi");
        alex.chat("hello");
        // Neither the chat line nor the other command reaches anyone, and the player gets no
        // "Unknown" reply.
        steve.chat("/spawn");
        assertEquals("<Alex> hello", lastMessage(alex));
        assertFalse(alex.getMessages().contains("<Steve> hi"));
        assertTrue(steve.getMessages().stream().noneMatch(message -> message.contains("hello") || message.startsWith("Unknown")));
        steve.chat("/cosmetics");
        // The cosmetics command is still allowed inside and opens the backpack menu.
        assertEquals("§8Cosmetics - Backpacks", steve.getOpenInventory().getTitle());
    }

    @Test
    void theTimeLimitTakesThePlayerOutWithoutUnownedCosmetics() throws Exception {
        // A time limit of 3 is written into wardrobe.yml before the plugin reads it.
        setFile("wardrobe.yml", "time-limit", 3);
        HostPlayer steve = enter();
        console("cosmetics equip guitar Steve");
        steve.chat("/cosmetics");
        steve.click(15);
        server.tick(20);
        // Twenty ticks after the click the player is still inside; 70 ticks later the limit has
        // taken them out.
        assertEquals(1000.0, steve.getLocation().getY());
        server.tick(70);
        assertEquals(64.0, steve.getLocation().getY());
        assertEquals("§cYou do not own some of the cosmetics you tried, so they were not equipped.", lastMessage(steve));
        // The backpack tried with slot 15 was not owned, so the guitar equipped before entering
        // stays.
        assertEquals("guitar", CosmeticPlugin.getAPI().getPlayer(steve).getBackpack().getCosmeticName());
    }

    @Test
    void theWardrobeCommandNeedsTheLocationsAndTheOthersPermission() throws Exception {
        start();
        HostPlayer steve = join("Steve", "cosmetics.wardrobe");
        HostPlayer alex = join("Alex");
        steve.chat("/cosmetics wardrobe");
        // With no locations saved the command refuses, even for a player who has the permission.
        assertEquals("§cWardrobe still not available, please contact an administrator!", lastMessage(steve));
        alex.chat("/cosmetics wardrobe");
        assertEquals("§8[§bCosmetics§8] §cYou do not have permission to do that!", lastMessage(alex));
        // The server is stopped so the locations can be written before the next start reads them.
        server.stop();
        setLocations(dataFile("data.yml"));
        start();
        steve = join("Steve", "cosmetics.wardrobe");
        alex = join("Alex");
        steve.chat("/cosmetics wardrobe Alex");
        server.tick(50);
        // Without cosmetics.wardrobe.others, naming another player does nothing, even after 50
        // ticks.
        assertEquals(List.of(), alex.getTitles());
        steve.grant("cosmetics.wardrobe.others");
        steve.chat("/cosmetics wardrobe Bob");
        // A name with no online player is rejected once the permission is granted.
        assertEquals("§8[§bCosmetics§8] §cThat player is not online!", lastMessage(steve));
        steve.chat("/cosmetics wardrobe Alex");
        assertEquals(List.of(), steve.getTitles());
        // Only the named player enters; the sender gets no title.
        assertEquals("§dWardrobe", alex.getTitles().get(0).title());
    }

    @Test
    void withoutATimeLimitSneakingStillLeaves() throws Exception {
        // A limit of 0 still lets the player leave by sneaking.
        setFile("wardrobe.yml", "time-limit", 0);
        HostPlayer steve = enter();
        steve.sneak(true);
        server.tick(26);
        assertEquals(64.0, steve.getLocation().getY());
        assertEquals("§aYour outfit has been saved.", lastMessage(steve));
    }

    @Test
    void sneakingBeforeTheModelAppearsOrLettingGoDoesNotLeave() throws Exception {
        setLocations(dataFile("data.yml"));
        start();
        HostPlayer steve = join("Steve", "cosmetics.wardrobe");
        steve.chat("/cosmetics wardrobe");
        server.tick(10);
        // Ten ticks in, before the player reaches y 1000 at tick 22, sneaking is ignored even when
        // held for 40 ticks.
        steve.sneak(true);
        server.tick(40);
        steve.sneak(false);
        server.tick(30);
        // Letting go of sneak does not leave either, so 80 ticks in the player is still inside.
        assertEquals(1000.0, steve.getLocation().getY());
        assertEquals(List.of(steve), bossBarPlayers());
    }
}
