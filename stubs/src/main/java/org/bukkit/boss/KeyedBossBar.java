// Stand-in for the Bukkit API's KeyedBossBar interface.
package org.bukkit.boss;

import org.bukkit.Keyed;

public interface KeyedBossBar extends BossBar, Keyed {
}
