// Stand-in for the MCLibs helper library's CustomConfig (a YAML file in the plugin's data folder).
package me.aglerr.mclibs.libs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import me.aglerr.mclibs.MCLibs;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CustomConfig {

    private final File file;
    private FileConfiguration config;

    // The file is <dataFolder>/[folder/]name; when missing it is written from the bundled resource
    // of the same path, or created empty when there is none. It is read when first asked for.
    public CustomConfig(String name, String folder) {
        boolean inFolder = folder != null && !folder.isEmpty();
        String path = inFolder ? folder + "/" + name : name;
        this.file = new File(MCLibs.INSTANCE.getDataFolder(), path);
        if (!file.exists()) {
            try (InputStream resource = MCLibs.INSTANCE.getResource(path)) {
                file.getParentFile().mkdirs();
                if (resource != null) {
                    Files.copy(resource, file.toPath());
                } else {
                    file.createNewFile();
                }
            } catch (IOException e) {
                Common.log("&cCould not create " + file + ": " + e.getMessage());
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(file);
    }

    public void saveConfig() {
        try {
            getConfig().save(file);
        } catch (IOException e) {
            Common.log("&cCould not save " + file + ": " + e.getMessage());
        }
    }
}
