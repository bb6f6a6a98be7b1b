// Stand-in for the MCLibs helper library's ConfigUpdater (adds new bundled keys to a user's file).
package me.aglerr.mclibs.libs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public final class ConfigUpdater {

    private ConfigUpdater() {
    }

    // Every key of the resource the file lacks is added, keeping the user's values. Keys under an
    // ignored section are left as the user has them, unless the whole section is missing.
    public static void update(Plugin plugin, String resourceName, File toUpdate, List<String> ignoredSections)
            throws IOException {
        try (InputStream resource = plugin.getResource(resourceName)) {
            if (resource == null) {
                throw new FileNotFoundException("No bundled resource " + resourceName);
            }
            if (!toUpdate.exists()) {
                toUpdate.getParentFile().mkdirs();
                Files.copy(resource, toUpdate.toPath());
                return;
            }
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(resource, StandardCharsets.UTF_8));
            YamlConfiguration user = YamlConfiguration.loadConfiguration(toUpdate);
            List<String> keptSections = ignoredSections.stream().filter(user::contains).toList();
            for (String key : defaults.getKeys(true)) {
                if (user.contains(key) || keptSections.stream().anyMatch(s -> key.startsWith(s + "."))) continue;
                Object value = defaults.get(key);
                if (value instanceof ConfigurationSection) {
                    user.createSection(key);
                } else {
                    user.set(key, value);
                }
            }
            user.save(toUpdate);
        }
    }
}
