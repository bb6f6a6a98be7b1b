package com.prisarel.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

class EnableTest extends PluginHarness {

    @ParameterizedTest
    @ValueSource(strings = {"v1_16_R3", "v1_17_R1", "v1_18_R1", "v1_18_R2"})
    void enablesWithTheVersionClasses(String version) throws Exception {
        start(version);
        assertTrue(plugin.isEnabled());
        String pkg = "com.prisarel.cosmetics." + version.toLowerCase();
        assertEquals(pkg + ".BackpackImpl", CosmeticWrapper.backpack().getClass().getName());
        assertEquals(pkg + ".HelmetImpl", CosmeticWrapper.hat().getClass().getName());
        assertEquals(pkg + ".WardrobeImpl", CosmeticWrapper.wardrobe().getClass().getName());
        assertTrue(dataFile("config.yml").exists());
        assertTrue(dataFile("cosmetics/crown.yml").exists());
    }

    @Test
    void refusesAnOlderServer() throws Exception {
        boot("v1_16_R3").setMinecraftVersion("1.15.2");
        enable();
        assertFalse(plugin.isEnabled());
        assertTrue(server.getLogLines().stream().anyMatch(line -> line.contains("Incompatible version")));
    }
}
