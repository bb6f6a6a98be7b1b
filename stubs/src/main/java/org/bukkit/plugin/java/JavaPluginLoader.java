// Stand-in for the Bukkit API's JavaPluginLoader: creates plugins from a plugin.yml and a class loader, enables them.
package org.bukkit.plugin.java;

import java.io.File;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    record Setup(Server server, PluginDescriptionFile description, ClassLoader classLoader, File dataFolder, File file) {
    }

    static final ThreadLocal<Setup> PENDING = new ThreadLocal<>();

    private JavaPluginLoader() {
    }

    /** Instantiates the main class; the JavaPlugin constructor picks up the server, description and folders. */
    public static JavaPlugin create(Server server, PluginDescriptionFile description, ClassLoader loader, File dataFolder,
            File file) throws ReflectiveOperationException {
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
        PENDING.set(new Setup(server, description, loader, dataFolder, file));
        try {
            return main.getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
    }

    /** An empty enabled plugin that only makes the name known (e.g. "AuthMe" for getPlugin). */
    public static JavaPlugin placeholder(Server server, String name, File dataFolder) {
        PluginDescriptionFile description = new PluginDescriptionFile(name, "1.0", "placeholder." + name);
        PENDING.set(new Setup(server, description, JavaPluginLoader.class.getClassLoader(), dataFolder, null));
        JavaPlugin plugin = new JavaPlugin() {
        };
        plugin.setEnabled(true);
        return plugin;
    }

    public static void setEnabled(JavaPlugin plugin, boolean enabled) {
        plugin.setEnabled(enabled);
    }
}
