/*
 * Sends a player into the wardrobe through the wardrobe manager: with no argument the sender
 * enters, and with one name an online player enters when the sender holds
 * cosmetics.wardrobe.others.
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

public class WardrobeCommand extends SubCommand {

    @NotNull
    @Override
    public String getName() {
        return "wardrobe";
    }

    @Nullable
    @Override
    public String getPermission() {
        return "cosmetics.wardrobe";
    }

    @Nullable
    @Override
    public List<String> parseTabCompletions(JavaPlugin plugin, CommandSender sender, String[] args) {
        return new ArrayList<>();
    }

    @Override
    public void execute(JavaPlugin javaPlugin, CommandSender sender, String[] args) {
        CosmeticPlugin plugin = (CosmeticPlugin) javaPlugin;
        // Only a non-player sender without a name is stopped here; a player with no argument
        // continues to the branch below that targets them.
        if (args.length < 2) {
            if (!(sender instanceof Player)) {
                Common.sendMessage(sender, "&cUsage: /cosmetics wardrobe (player)");
                return;
            }
        }
        Player player = null;
        if (args.length == 1) {
            player = (Player) sender;
        }
        // Without the others permission, or with more than one argument, player stays null and the
        // command ends with no message.
        if (args.length == 2) {
            if (sender.hasPermission("cosmetics.wardrobe.others")) {
                if (Bukkit.getPlayer(args[1]) == null) {
                    sender.sendMessage(Common.color(ConfigValue.INVALID_PLAYER.replace("{prefix}", ConfigValue.PREFIX)));
                    return;
                }
                player = Bukkit.getPlayer(args[1]);
            }
        }
        if (player != null) {
            plugin.getWardrobeManager().enterWardrobe(player);
        }
    }
}
