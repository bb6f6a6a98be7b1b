// Stand-in for the Bukkit API's HandlerList: event classes declare one; the host's plugin manager keeps the handlers.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.host.HostPluginManager;
import org.bukkit.plugin.Plugin;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        ((HostPluginManager) Bukkit.getPluginManager()).unregisterAll(listener);
    }

    public static void unregisterAll(Plugin plugin) {
        ((HostPluginManager) Bukkit.getPluginManager()).unregisterAll(plugin);
    }
}
