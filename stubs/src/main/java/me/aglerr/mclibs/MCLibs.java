// Stand-in for the MCLibs helper library's entry point (keeps the plugin, routes menu events).
package me.aglerr.mclibs;

import me.aglerr.mclibs.inventory.SimpleInventory;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class MCLibs {

    public static JavaPlugin INSTANCE;

    private MCLibs() {
    }

    public static void init(JavaPlugin plugin) {
        INSTANCE = plugin;
        Bukkit.getPluginManager().registerEvents(new SimpleInventory.Events(), plugin);
    }
}
