// Stand-in for the Bukkit API's BossBar interface (implemented by org.bukkit.host.HostBossBar).
package org.bukkit.boss;

import java.util.List;
import org.bukkit.entity.Player;

/**
 * Lacks the flag methods of Bukkit's BossBar, such as addFlag.
 */
public interface BossBar {
    String getTitle();

    void setTitle(String title);

    BarColor getColor();

    void setColor(BarColor color);

    BarStyle getStyle();

    void setStyle(BarStyle style);

    double getProgress();

    void setProgress(double progress);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    List<Player> getPlayers();

    boolean isVisible();

    void setVisible(boolean visible);
}
