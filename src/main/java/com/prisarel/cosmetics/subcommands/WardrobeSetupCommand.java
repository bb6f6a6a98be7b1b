/*
 * Opens a new wardrobe setup menu, built on the plugin's wardrobe manager, for a player sender
 * holding playercosmetics.admin.
 */
package com.prisarel.cosmetics.subcommands;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.inventory.WardrobeSetupInventory;

import java.util.ArrayList;
import java.util.List;

import me.aglerr.mclibs.commands.SubCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WardrobeSetupCommand extends SubCommand {

    @NotNull
    @Override
    public String getName() {
        return "wardrobesetup";
    }

    @Nullable
    @Override
    public String getPermission() {
        return "playercosmetics.admin";
    }

    @Nullable
    @Override
    public List<String> parseTabCompletions(JavaPlugin plugin, CommandSender sender, String[] args) {
        return new ArrayList<>();
    }

    @Override
    public void execute(JavaPlugin javaPlugin, CommandSender sender, String[] args) {
        CosmeticPlugin plugin = (CosmeticPlugin) javaPlugin;
        // A non-player sender gets no message and nothing opens, since the menu needs a player to
        // show it to.
        if (!(sender instanceof Player)) {
            return;
        }
        // A new menu instance is created on each call rather than reused.
        new WardrobeSetupInventory(plugin.getWardrobeManager()).open((Player) sender);
    }
}
