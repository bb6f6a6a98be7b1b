/*
 * Checks enabling for each supported server package: the plugin must load the backpack, helmet and
 * wardrobe classes from a package named after the lowercased version and write its default files.
 * For a rejected Minecraft version or package, enabling must fail and no cosmetics command may be
 * registered. A later server stop must then log neither an exception nor a wardrobe-related line.
 */
package com.prisarel.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class EnableTest extends PluginHarness {

    @ParameterizedTest
    @ValueSource(strings = {"v1_16_R3", "v1_17_R1", "v1_18_R1", "v1_18_R2"})
    void enablesWithTheVersionClasses(String version) throws Exception {
        start(version);
        assertTrue(plugin.isEnabled());
        // For example, v1_18_R2 gives the package com.prisarel.cosmetics.v1_18_r2.
        String pkg = "com.prisarel.cosmetics." + version.toLowerCase();
        assertEquals(pkg + ".BackpackImpl", CosmeticWrapper.backpack().getClass().getName());
        assertEquals(pkg + ".HelmetImpl", CosmeticWrapper.hat().getClass().getName());
        assertEquals(pkg + ".WardrobeImpl", CosmeticWrapper.wardrobe().getClass().getName());
        assertTrue(dataFile("config.yml").exists());
        assertTrue(dataFile("cosmetics/crown.yml").exists());
    }

    @ParameterizedTest
    @CsvSource({"v1_16_R3, 1.15.2, Incompatible version", "v1_16_R1, 1.16.1, Version v1_16_R1 might not be supported"})
    void refusesAnotherServerAndStopsCleanly(String version, String minecraft, String reason) throws Exception {
        // Each case pairs a package with a Minecraft version the plugin must refuse. reason is the
        // text the log must then contain.
        boot(version).setMinecraftVersion(minecraft);
        enable();
        assertFalse(plugin.isEnabled());
        assertNull(server.getCommandMap().getCommand("cosmetics"));
        server.stop();
        List<String> log = server.getLogLines();
        assertTrue(log.stream().anyMatch(line -> line.contains(reason)));
        // The whole log is the failure message, so any stray exception line can be read directly.
        assertTrue(log.stream().noneMatch(line -> line.contains("Exception") || line.contains("wardrobe-related")), String.join("\n", log));
    }
}
