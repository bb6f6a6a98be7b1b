// Stand-in for the Bukkit API's Player interface (implemented by org.bukkit.host.HostPlayer).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity {
    String getDisplayName();

    void setDisplayName(String name);

    boolean isOnline();

    boolean performCommand(String command);

    void chat(String msg);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    @Deprecated
    void sendTitle(String title, String subtitle);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean canSee(Player player);

    void updateInventory();
}
