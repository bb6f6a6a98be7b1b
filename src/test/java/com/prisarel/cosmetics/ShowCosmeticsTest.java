/*
 * Checks, on each supported server version, the packets other players receive when someone wears a
 * cosmetic. The backpack is an invisible armour stand spawned for viewers in range, dyed through
 * its head item, and mounted on the wearer. It turns with the wearer, is destroyed out of range or
 * on unequip and quit, and is spawned for late joiners. The helmet is a head-equipment packet on
 * the wearer's own entity that replaces the real helmet, is resent each tick unless helmetIssues
 * is set, and can be hidden from one viewer. The static helpers pick packets of a kind out of what
 * a viewer was sent.
 */
package com.prisarel.cosmetics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisarel.cosmetics.api.CosmeticAPI;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.HostPacket;
import org.bukkit.host.HostPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ShowCosmeticsTest extends PluginHarness {

    /**
     * The newest packet of that kind, or null if none was sent.
     */
    static HostPacket last(HostPlayer viewer, String kind) {
        List<HostPacket> all = packets(viewer, kind);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** What the viewer was last told the wearer has on the head. */
    static Material head(HostPlayer viewer, HostPlayer wearer) {
        List<HostPacket> sent = headPackets(viewer, wearer);
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).equipment().get("HEAD").getType();
    }

    /**
     * Equipment packets for the wearer's entity only, so the stand's own equipment packet is left
     * out.
     */
    static List<HostPacket> headPackets(HostPlayer viewer, HostPlayer wearer) {
        return packets(viewer, "PacketPlayOutEntityEquipment").stream()
            .filter(packet -> packet.entityId() == wearer.getEntityId()).toList();
    }

    @ParameterizedTest
    @ValueSource(strings = {"v1_16_R3", "v1_17_R1", "v1_18_R1", "v1_18_R2"})
    void showsTheBackpackToPlayersInRange(String version) throws Exception {
        start(version);
        HostPlayer wearer = join("Steve", "playercosmetics.equip", "playercosmetics.unequip");
        HostPlayer viewer = join("Alex");
        CosmeticAPI api = CosmeticPlugin.getAPI();
        api.getCosmeticByName("bag").equipCosmetic(api.getPlayer(wearer), Color.RED);

        // The stand's entity id comes from the spawn and ties the metadata, equipment and mount
        // packets to it.
        int stand = last(viewer, "PacketPlayOutSpawnEntityLiving").entityId();
        HostPacket metadata = last(viewer, "PacketPlayOutEntityMetadata");
        assertEquals(stand, metadata.entityId());
        assertTrue(metadata.describe().contains("invisible=true"), metadata.describe());
        HostPacket equipment = last(viewer, "PacketPlayOutEntityEquipment");
        assertEquals(stand, equipment.entityId());
        ItemStack bag = equipment.equipment().get("HEAD");
        assertEquals(Material.LEATHER_HORSE_ARMOR, bag.getType());
        assertEquals(Color.RED, ((LeatherArmorMeta) bag.getItemMeta()).getColor());
        HostPacket mount = last(viewer, "PacketPlayOutMount");
        assertEquals(wearer.getEntityId(), mount.entityId());
        // The mount packet names the wearer as the vehicle and carries the stand as its only
        // passenger.
        assertArrayEquals(new int[] {stand}, mount.entityIds());
        int mounts = packets(viewer, "PacketPlayOutMount").size();
        // Calling mount directly sends exactly one more mount packet to that viewer.
        CosmeticWrapper.backpack().mount(wearer, viewer);
        assertEquals(mounts + 1, packets(viewer, "PacketPlayOutMount").size());
        assertEquals(wearer.getEntityId(), last(viewer, "PacketPlayOutMount").entityId());

        Location turned = wearer.getLocation();
        turned.setYaw(90);
        wearer.setLocation(turned);
        server.tick();
        // 64 is 90 degrees in 256ths of a full turn (90 × 256 / 360), the byte angle the
        // head-rotation packet carries.
        assertEquals("PacketPlayOutEntityHeadRotation id=" + stand + " yaw=64",
            last(viewer, "PacketPlayOutEntityHeadRotation").describe());

        // Moving 100 blocks away on X takes the viewer out of range, so the stand is destroyed for
        // them. Coming back spawns it a second time.
        viewer.setLocation(turned.clone().add(100, 0, 0));
        server.tick();
        assertArrayEquals(new int[] {stand}, last(viewer, "PacketPlayOutEntityDestroy").entityIds());
        viewer.setLocation(turned);
        server.tick();
        assertEquals(2, packets(viewer, "PacketPlayOutSpawnEntityLiving").size());

        HostPlayer late = join("Late");
        // A player who joins later is sent the same stand id.
        assertEquals(stand, last(late, "PacketPlayOutSpawnEntityLiving").entityId());

        wearer.chat("/cosmetics unequip Steve");
        for (HostPlayer player : List.of(viewer, late)) {
            assertArrayEquals(new int[] {stand}, last(player, "PacketPlayOutEntityDestroy").entityIds());
        }

        wearer.chat("/cosmetics equip bag");
        // A new equip may spawn a stand with a new id, so the quit is checked against that one.
        int again = last(viewer, "PacketPlayOutSpawnEntityLiving").entityId();
        server.quit(wearer);
        for (HostPlayer player : List.of(viewer, late)) {
            assertArrayEquals(new int[] {again}, last(player, "PacketPlayOutEntityDestroy").entityIds());
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"v1_16_R3", "v1_17_R1", "v1_18_R1", "v1_18_R2"})
    void showsTheHelmetOnTheWearersHead(String version) throws Exception {
        start(version);
        HostPlayer wearer = join("Steve", "playercosmetics.equip", "playercosmetics.unequip");
        wearer.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        HostPlayer viewer = join("Alex");
        wearer.chat("/cosmetics equip crown");
        // The viewer sees the crown's paper item over the iron helmet.
        assertEquals(Material.PAPER, head(viewer, wearer));
        int sent = headPackets(viewer, wearer).size();
        server.tick(3);
        // Without helmetIssues the helmet is sent again on each tick: three ticks give three more
        // packets.
        assertEquals(sent + 3, headPackets(viewer, wearer).size());
        wearer.chat("/cosmetics unequip Steve");
        // Unequip sends the real helmet back.
        assertEquals(Material.IRON_HELMET, head(viewer, wearer));

        // With helmetIssues the helmet is only sent again 2 ticks after an armour change.
        setFile("config.yml", "helmetIssues", true);
        restart();
        wearer = join("Steve", "playercosmetics.equip");
        viewer = join("Alex");
        wearer.chat("/cosmetics equip crown");
        // Puts an iron chestplate in slot 9 for the shift-click below.
        wearer.getInventory().setItem(9, new ItemStack(Material.IRON_CHESTPLATE));
        sent = headPackets(viewer, wearer).size();
        server.tick(3);
        // There is no per-tick resend now, so three ticks add nothing.
        assertEquals(sent, headPackets(viewer, wearer).size());
        // One tick after the click nothing is sent yet, and the second tick sends the helmet once.
        wearer.click(5);
        server.tick();
        assertEquals(sent, headPackets(viewer, wearer).size());
        server.tick();
        assertEquals(sent + 1, headPackets(viewer, wearer).size());
        // The shift-click on the chestplate counts as an armour change too, and two ticks later
        // one more packet arrives, still the paper item.
        wearer.click(9, ClickType.SHIFT_LEFT);
        server.tick(2);
        assertEquals(sent + 2, headPackets(viewer, wearer).size());
        assertEquals(Material.PAPER, head(viewer, wearer));
    }

    @ParameterizedTest
    @ValueSource(strings = {"v1_16_R3", "v1_17_R1", "v1_18_R1", "v1_18_R2"})
    void hidingTheHelmetFromOneViewerKeepsItForTheOthersAndTheRealHelmetIsSentBack(String version) throws Exception {
        start(version);
        HostPlayer wearer = join("Steve", "playercosmetics.equip", "playercosmetics.unequip");
        wearer.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        HostPlayer viewer = join("Alex");
        HostPlayer other = join("Bob");
        wearer.chat("/cosmetics equip crown");
        // Hides the crown from this viewer alone: that viewer gets the iron helmet back while the
        // other still gets paper.
        CosmeticWrapper.hat().unEquip(wearer, viewer);
        assertEquals(Material.IRON_HELMET, head(viewer, wearer));
        assertEquals(Material.PAPER, head(other, wearer));
        assertTrue(CosmeticWrapper.hat().isWearingCosmetic(wearer), "the others still see it");

        // The real helmet changes while the crown is worn, so unequipping must send the golden
        // helmet worn now, not the iron one from the equip.
        wearer.getInventory().setHelmet(new ItemStack(Material.GOLDEN_HELMET));
        server.tick();
        wearer.chat("/cosmetics unequip Steve");
        assertEquals(Material.GOLDEN_HELMET, head(other, wearer), "the helmet worn now");
    }
}
