// Stand-in for the Bukkit API's Keyed interface.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
