/*
 * Runs configured action strings for a player. Each string starts with a bracketed tag that
 * decides what happens to the text after it. That text is first run through PlaceholderAPI
 * parsing, then {player} is replaced with the player's name. A list of strings is run in order,
 * one at a time.
 */
package com.prisarel.cosmetics.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import me.aglerr.mclibs.libs.Common;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Actions {

    /**
     * The lookbehind splits just after a tag and keeps the tag in the first piece, so "[console]
     * say hi" gives "[console] " and "say hi". Tags that take text keep their trailing space, and
     * the checks below must match it.
     */
    private static final Pattern pattern = Pattern.compile("(?<=\\[console\\] |\\[player\\] |\\[sound\\] |\\[message\\] |\\[close\\])");

    public static void run(List<String> actions, Player player) {
        actions.forEach(action -> run(action, player));
    }

    public static void run(String action, Player player) {
        String[] cmds = pattern.split(action);
        String tag = cmds[0];

        // close the inventory
        if(tag.equalsIgnoreCase("[close]")) {
            player.closeInventory();
            return;
        }

        // If a tag appears again inside the text, it splits further; joining the pieces with a
        // space puts the text back together.
        List<String> taskList = new ArrayList<>(Arrays.asList(cmds).subList(1, cmds.length));
        // A tag with no text after it, or no known tag, leaves no task text
        String task = cmds.length > 1 ? String.join(" ", taskList) : "";
        String finalTask = Common.tryParsePAPI(player, task)
                .replace("{player}", player.getName());


        if(tag.equalsIgnoreCase("[console] ")) {
            finalTask = ChatColor.stripColor(finalTask);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalTask);
        } else if(tag.equalsIgnoreCase("[player] ")) {
            finalTask = ChatColor.stripColor(finalTask);
            player.performCommand(finalTask);
        } else if(tag.equalsIgnoreCase("[message] ")) {
            player.sendMessage(Common.color(finalTask));
        }
    }

}
