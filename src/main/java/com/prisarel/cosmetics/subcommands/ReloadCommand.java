/*
 * The "reload" subcommand: it casts the plugin to CosmeticPlugin and calls reloadAllThings. It
 * then builds the reply from the reload message, with the configured prefix put in place of
 * {prefix}, and colour-translates it before sending.
 */
package com.prisarel.cosmetics.subcommands;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.configs.ConfigValue;

import java.util.ArrayList;
import java.util.List;

import me.aglerr.mclibs.commands.SubCommand;
import me.aglerr.mclibs.libs.Common;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reloads the configs and cosmetics, then confirms with the reload message.
 */
public class ReloadCommand extends SubCommand {

    @NotNull
    @Override
    public String getName() {
        return "reload";
    }

    @Nullable
    @Override
    public String getPermission() {
        // Only senders holding this node may reload; CommandTest runs it from the console.
        return "playercosmetics.reload";
    }

    @Nullable
    @Override
    public List<String> parseTabCompletions(JavaPlugin plugin, CommandSender sender, String[] args) {
        return new ArrayList<>();
    }

    @Override
    public void execute(JavaPlugin javaPlugin, CommandSender sender, String[] args) {
        // The cast assumes the plugin handed in is the CosmeticPlugin; any other JavaPlugin throws
        // ClassCastException before anything reloads.
        CosmeticPlugin plugin = (CosmeticPlugin) javaPlugin;
        // CommandTest shows this re-reads config, GUI, colour and cosmetic files, fires
        // PluginReloadEvent once and refreshes cosmetics already worn.
        plugin.reloadAllThings();
        // Read after the reload, so an edited message shows at once.
        sender.sendMessage(Common.color(ConfigValue.RELOAD.replace("{prefix}", ConfigValue.PREFIX)));
    }
}
