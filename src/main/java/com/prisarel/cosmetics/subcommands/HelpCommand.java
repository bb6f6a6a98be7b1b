/*
 * The "help" subcommand: it colour-translates each configured help line and sends it to the sender
 * in list order, whatever arguments follow. A null permission puts no check in front of it.
 */
package com.prisarel.cosmetics.subcommands;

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
 * Sends the configured help lines; open to everyone.
 */
public class HelpCommand extends SubCommand {

    @NotNull
    @Override
    public String getName() {
        return "help";
    }

    @Nullable
    @Override
    public String getPermission() {
        return null;
    }

    @Nullable
    @Override
    public List<String> parseTabCompletions(JavaPlugin plugin, CommandSender sender, String[] args) {
        // An empty list, not null, so nothing is suggested after "help".
        return new ArrayList<>();
    }

    @Override
    public void execute(JavaPlugin javaPlugin, CommandSender sender, String[] args) {
        // With an empty HELP_MESSAGES list the sender gets no reply at all; CommandTest expects
        // the help to end with the "/cosmetics help" line.
        for (String message : ConfigValue.HELP_MESSAGES) {
            sender.sendMessage(Common.color(message));
        }
    }
}
