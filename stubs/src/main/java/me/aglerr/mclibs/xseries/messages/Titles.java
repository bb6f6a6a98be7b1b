// Stand-in for XSeries' Titles (sends a title through Player.sendTitle).
package me.aglerr.mclibs.xseries.messages;

import me.aglerr.mclibs.libs.Common;

import org.bukkit.entity.Player;

public final class Titles {

    private Titles() {
    }

    public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
        player.sendTitle(Common.color(title), Common.color(subtitle), fadeIn, stay, fadeOut);
    }
}
