// Stand-in for the MCLibs helper library's SubCommand (one "/command <name> ..." branch).
package me.aglerr.mclibs.commands;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class SubCommand {

    public abstract String getName();

    // Null means anyone may use it.
    public abstract String getPermission();

    // args still hold the subcommand name at index 0; null offers the online player names.
    public abstract List<String> parseTabCompletions(JavaPlugin plugin, CommandSender sender, String[] args);

    public abstract void execute(JavaPlugin plugin, CommandSender sender, String[] args);
}
