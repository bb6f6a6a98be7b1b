/*
 * Opens a cosmetic menu page for a named online player: args[1] picks the player and args[2], if
 * given, the page, otherwise the configured default page. The whole subcommand sits behind
 * playercosmetics.open.others, so even opening one's own menu goes through the name argument.
 */
package com.prisarel.cosmetics.subcommands;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.configs.ConfigValue;

import java.util.ArrayList;
import java.util.List;

import me.aglerr.mclibs.commands.SubCommand;
import me.aglerr.mclibs.libs.Common;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OpenCommand extends SubCommand {

    @NotNull
    @Override
    public String getName() {
        return "open";
    }

    @Nullable
    @Override
    public String getPermission() {
        return "playercosmetics.open.others";
    }

    @Nullable
    @Override
    public List<String> parseTabCompletions(JavaPlugin javaPlugin, CommandSender sender, String[] args) {
        CosmeticPlugin plugin = (CosmeticPlugin) javaPlugin;
        if (args.length == 2) {
            return null;
        } else if (args.length == 3) {
            // The third argument suggests the page names the inventory manager reports.
            return plugin.getInventoryManager().getFileListInString();
        }
        return new ArrayList<>();
    }

    @Override
    public void execute(JavaPlugin javaPlugin, CommandSender sender, String[] args) {
        CosmeticPlugin plugin = ((CosmeticPlugin) javaPlugin);
        if (args.length < 2) {
            sender.sendMessage(Common.color("&cUsage: /cosmetics open (player) [page-name]"));
            return;
        }
        Player player = Bukkit.getPlayer(args[1]);
        if (player == null) {
            sender.sendMessage(Common.color(ConfigValue.INVALID_PLAYER.replace("{prefix}", ConfigValue.PREFIX)));
            return;
        }
        String pageName = ConfigValue.DEFAULT_PAGE;
        // Only an exact count of 3 overrides the page; /cosmetics open Steve shop extra has length
        // 4 and falls back to the default page.
        if (args.length == 3) {
            pageName = args[2];
        }
        plugin.getInventoryManager().openCosmeticInventory(player, pageName);
    }

}
