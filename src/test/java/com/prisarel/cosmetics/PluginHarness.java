package com.prisarel.cosmetics;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.citizensnpcs.api.CitizensAPI;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.host.HostPacket;
import org.bukkit.host.HostPlayer;
import org.bukkit.host.HostServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plugin from its own plugin.yml on the stand-in server, in a fresh folder per test.
 */
public abstract class PluginHarness {

    @TempDir
    protected Path dir;
    protected HostServer server;
    protected CosmeticPlugin plugin;
    private String version = "v1_18_R2";

    protected CosmeticPlugin start() throws Exception {
        return start(this.version);
    }

    protected CosmeticPlugin start(String version) throws Exception {
        boot(version);
        return enable();
    }

    /** Starts on the default version with other plugins (e.g. "AuthMe", "Citizens") present. */
    protected CosmeticPlugin startWith(String... others) throws Exception {
        boot(this.version, others);
        return enable();
    }

    /** The server alone, with the named plugins present, before the plugin loads. */
    protected HostServer boot(String version, String... others) throws Exception {
        this.version = version;
        // The server owner's switch: bStats sends nothing.
        File bStats = new File(dir.toFile(), "plugins/bStats/config.yml");
        bStats.getParentFile().mkdirs();
        Files.writeString(bStats.toPath(), "enabled: false\n");
        CitizensAPI.reset();
        server = HostServer.start(version, dir.toFile());
        for (String other : others) {
            server.addPlaceholderPlugin(other);
        }
        return server;
    }

    protected CosmeticPlugin enable() throws Exception {
        plugin = (CosmeticPlugin) server.loadPlugin(getClass().getClassLoader());
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    /** Disables the plugin and starts it again on a new server over the same folder. */
    protected CosmeticPlugin restart() throws Exception {
        server.stop();
        return start(this.version);
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected File dataFile(String path) {
        return new File(dir.toFile(), "plugins/PlayerCosmetics/" + path);
    }

    /** Sets a key in a data-folder file before the start, starting from the bundled file when there is one. */
    protected void setFile(String path, String key, Object value) throws Exception {
        File file = dataFile(path);
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            config.load(file);
        } else if (getClass().getClassLoader().getResource(path) != null) {
            config.loadFromString(new String(getClass().getClassLoader().getResourceAsStream(path).readAllBytes()));
        }
        config.set(key, value);
        file.getParentFile().mkdirs();
        config.save(file);
    }

    protected HostPlayer join(String name, String... permissions) {
        HostPlayer player = server.join(name);
        for (String permission : permissions) {
            player.grant(permission);
        }
        return player;
    }

    /** The packets of one kind (simple class name) the player was sent. */
    protected static List<HostPacket> packets(HostPlayer player, String kind) {
        return player.getReceivedPackets().stream()
            .filter(packet -> packet.getClass().getSimpleName().equals(kind))
            .map(packet -> (HostPacket) packet)
            .collect(Collectors.toList());
    }

    protected static String lastMessage(HostPlayer player) {
        List<String> messages = player.getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
