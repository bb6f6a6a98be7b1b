/*
 * Runs the cosmetics command on the test host as players and as the console, then checks replies,
 * open inventories, stored data and the packets other players receive. shown replays a viewer's
 * packets to learn what is drawn on a head or on the stand riding a wearer; ApiTest uses it too.
 * console captures only the output of one console command.
 */
package com.prisarel.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.api.events.PluginReloadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.host.HostPacket;
import org.bukkit.host.HostPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CommandTest extends PluginHarness {

    /** The name on the wearer's head as the viewer last saw it, or on the head of the stand riding the wearer. */
    static String shown(HostPlayer viewer, Player wearer, boolean backpack) {
        // Keyed by entity id; a later equipment packet for the same entity overwrites the earlier
        // one, so only the latest head counts.
        Map<Integer, String> heads = new HashMap<>();
        // -1 means no stand rides the wearer; a mount on the wearer sets it and destroying that
        // stand sets it back.
        int stand = -1;
        for (Object packet : viewer.getReceivedPackets()) {
            HostPacket p = (HostPacket) packet;
            switch (packet.getClass().getSimpleName()) {
                // The first passenger of a mount on the wearer is taken as the stand; mounts on
                // other entities leave it as it was.
                case "PacketPlayOutMount" -> stand = p.entityId() == wearer.getEntityId() ? p.entityIds()[0] : stand;
                // Destroying the tracked stand clears it, so a removed backpack reads as null.
                case "PacketPlayOutEntityDestroy" -> stand = p.entityId() == stand ? -1 : stand;
                case "PacketPlayOutEntityEquipment" -> {
                    ItemStack head = p.equipment().get("HEAD");
                    // An item without meta, such as an empty head, is recorded as null, which the
                    // tests read as nothing shown.
                    heads.put(p.entityId(), head.hasItemMeta() ? head.getItemMeta().getDisplayName() : null);
                }
                default -> { }
            }
        }
        // For a backpack the stand's head is returned; with no stand the lookup of -1 gives null.
        return backpack ? heads.get(stand) : heads.get(wearer.getEntityId());
    }

    static CosmeticPlayer data(Player player) {
        return CosmeticPlugin.getAPI().getPlayer(player);
    }

    private String console(String command) {
        // Cleared first so only this command's replies remain, joined one per line.
        List<String> messages = server.getConsoleSender().getMessages();
        messages.clear();
        server.dispatchCommand(server.getConsoleSender(), command);
        return String.join("\n", messages);
    }

    @Test
    void noArgumentsOpensTheDefaultPage() throws Exception {
        start();
        HostPlayer steve = join("Steve", "playercosmetics.open");
        HostPlayer alex = join("Alex");
        steve.chat("/cosmetics");
        alex.chat("/cosmetics");
        // With playercosmetics.open, a bare /cosmetics opens the backpack page; Alex without it
        // gets the permission message, and the console is answered with the open usage.
        assertEquals("§8Cosmetics - Backpacks", steve.getOpenInventory().getTitle());
        assertTrue(lastMessage(alex).endsWith("You do not have permission to do that!"));
        assertEquals("§cUsage: /cosmetics open (player) [page-name]", console("cosmetics"));
    }

    @Test
    void helpAndUnknownSubcommandShowTheHelp() throws Exception {
        start();
        HostPlayer steve = join("Steve");
        steve.getMessages().clear();
        steve.chat("/cosmetics help");
        // The alias /cosmetic with an unknown subcommand also prints the help, so the two commands
        // together give 18 lines ending with the help entry.
        steve.chat("/cosmetic nothing");
        assertEquals(18, steve.getMessages().size());
        assertEquals("§b/cosmetics help §7- show this help", lastMessage(steve));
    }

    @ParameterizedTest
    @ValueSource(strings = {"v1_16_R3", "v1_17_R1", "v1_18_R1", "v1_18_R2"})
    void equipPutsTheCosmeticOnTheSenderOrANamedPlayer(String version) throws Exception {
        start(version);
        HostPlayer steve = join("Steve", "playercosmetics.equip", "playercosmetics.equip.others");
        HostPlayer alex = join("Alex");
        steve.chat("/cosmetics equip crown");
        // equip.others lets Steve dress Alex, who holds no permissions of his own.
        steve.chat("/cosmetics equip guitar Alex");
        assertEquals("crown", data(steve).getHelmet().getCosmeticName());
        assertEquals("§6Crown", shown(alex, steve, false));
        assertEquals("guitar", data(alex).getBackpack().getCosmeticName());
        assertEquals("§eGuitar", shown(steve, alex, true));
    }

    @Test
    void equipErrorsAndTheColourMenu() throws Exception {
        start();
        HostPlayer steve = join("Steve", "playercosmetics.equip", "playercosmetics.equip.others");
        HostPlayer alex = join("Alex", "playercosmetics.equip");
        // Each error leaves the data untouched: an unknown cosmetic, an offline target, the colour
        // flag on a crown that cannot be painted, and Alex lacking equip.others.
        steve.chat("/cosmetics equip nothing");
        assertTrue(lastMessage(steve).endsWith("That cosmetic does not exist!"));
        steve.chat("/cosmetics equip crown Nobody");
        assertTrue(lastMessage(steve).endsWith("That player is not online!"));
        steve.chat("/cosmetics equip crown Alex color");
        assertTrue(lastMessage(steve).endsWith("The cosmetic crown cannot be painted!"));
        alex.chat("/cosmetics equip crown Steve");
        assertTrue(lastMessage(alex).endsWith("You do not have permission to do that!"));
        // The console has to name a player, so it only gets the usage.
        assertEquals("§cUsage: /cosmetics equip (cosmetics) (player)", console("cosmetics equip crown"));
        assertNull(data(steve).getHelmet());
        // A paintable bag with the colour flag opens the paint menu on the target, Alex, not on
        // the sender.
        steve.chat("/cosmetics equip bag Alex color");
        assertEquals("§8Paint your cosmetic", alex.getOpenInventory().getTitle());
    }

    @Test
    void unequipRemovesBothOrOne() throws Exception {
        start();
        HostPlayer steve = join("Steve", "playercosmetics.unequip");
        HostPlayer alex = join("Alex", "playercosmetics.unequip", "playercosmetics.unequip.others");
        console("cosmetics equip crown Steve");
        console("cosmetics equip bag Steve");
        // With no slot named, unequip clears helmet and backpack, and viewers see an empty head.
        steve.chat("/cosmetics unequip Steve");
        assertNull(data(steve).getHelmet());
        assertNull(data(steve).getBackpack());
        assertNull(shown(alex, steve, false));
        console("cosmetics equip crown Steve");
        console("cosmetics equip bag Steve");
        // Naming the backpack slot leaves the crown on.
        alex.chat("/cosmetics unequip Steve backpack");
        assertNull(data(steve).getBackpack());
        assertEquals("§6Crown", shown(alex, steve, false));
        // Without unequip.others Steve may only name himself.
        steve.chat("/cosmetics unequip Alex");
        assertTrue(lastMessage(steve).endsWith("You can only unequip your own cosmetics!"));
        // Naming the helmet slot needs more than playercosmetics.unequip, so Steve is refused and
        // keeps his crown.
        steve.chat("/cosmetics unequip Steve helmet");
        assertTrue(lastMessage(steve).endsWith("You do not have permission to do that!"));
        assertEquals("crown", data(steve).getHelmet().getCosmeticName());
    }

    @Test
    void openShowsAPageToAPlayer() throws Exception {
        start();
        HostPlayer steve = join("Steve");
        console("cosmetics open Steve helmet1.yml");
        assertEquals("§8Cosmetics - Helmets", steve.getOpenInventory().getTitle());
        console("cosmetics open Steve");
        assertEquals("§8Cosmetics - Backpacks", steve.getOpenInventory().getTitle());
        assertTrue(console("cosmetics open Nobody").endsWith("That player is not online!"));
    }

    @Test
    void reloadReadsTheFilesAgainAndRefreshesWornCosmetics() throws Exception {
        start();
        HostPlayer steve = join("Steve");
        console("cosmetics equip guitar Steve");
        console("cosmetics equip cowboy Steve");
        HostPlayer bob = join("Bob");
        console("cosmetics equip guitar Bob");
        console("cosmetics equip cowboy Bob");
        // Bob is offline during the reload, to show that stored records of absent players are
        // refreshed too.
        server.quit(bob);
        List<String> reloads = new ArrayList<>();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(PluginReloadEvent event) {
                reloads.add("reloaded");
            }
        }, plugin);
        setFile("config.yml", "messages.reload", "&aReloaded!");
        setFile("cosmetics-gui/helmet1.yml", "title", "Hats");
        setFile("colors/color-gui.yml", "title", "Paint");
        setFile("cosmetics/cowboy.yml", "cosmetic-item.display-name", "&6Sheriff Hat");
        // Deleting guitar.yml removes that cosmetic, so it disappears from every wearer after the
        // reload.
        assertTrue(dataFile("cosmetics/guitar.yml").delete());
        // Cleared so shown only sees packets sent after the reload.
        steve.getReceivedPackets().clear();
        // The edited reload message is used straight away, and the listener hears exactly one
        // PluginReloadEvent.
        assertEquals("§aReloaded!", console("cosmetics reload"));
        assertEquals(List.of("reloaded"), reloads);
        // A few ticks pass so worn cosmetics are sent again before checking.
        server.tick(3);
        assertTrue(console("cosmetics equip guitar Steve").endsWith("That cosmetic does not exist!"));
        assertNull(shown(steve, steve, true), "the deleted guitar is dropped");
        assertNull(data(steve).getBackpack());
        assertEquals("§6Sheriff Hat", shown(steve, steve, false), "the worn hat is the edited one");
        bob = join("Bob");
        // On rejoin Bob has no guitar but wears the renamed hat.
        assertNull(shown(bob, bob, true), "offline during the reload, the guitar is dropped too");
        assertEquals("§6Sheriff Hat", shown(bob, bob, false));
        // The GUI and colour menu titles come from the edited files.
        console("cosmetics open Steve helmet1.yml");
        assertEquals("Hats", steve.getOpenInventory().getTitle());
        console("cosmetics equip bag Steve color");
        assertEquals("Paint", steve.getOpenInventory().getTitle());
    }

    @Test
    void tabCompletesNamesCosmeticsAndPages() throws Exception {
        start();
        CommandSender console = server.getConsoleSender();
        var command = server.getCommandMap().getCommand("cosmetics");
        // The subcommand names, in this order, complete the first argument.
        assertEquals(List.of("equip", "help", "open", "reload", "unequip", "wardrobe", "wardrobesetup"),
            command.tabComplete(console, "cosmetics", new String[] {""}));
        // Cosmetic names are filtered by the typed prefix "g" and sorted before comparing.
        assertEquals(List.of("golden_cape", "guitar"), command.tabComplete(console, "cosmetics", new String[] {"equip", "g"}).stream().sorted().toList());
        // The third argument of open completes with page file names.
        assertEquals(List.of("backpack1.yml", "helmet1.yml"),
            command.tabComplete(console, "cosmetics", new String[] {"open", "Steve", ""}).stream().sorted().toList());
    }
}
