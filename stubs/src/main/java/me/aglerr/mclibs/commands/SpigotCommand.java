// Stand-in for the MCLibs helper library's SpigotCommand (a command with subcommands in the command map).
package me.aglerr.mclibs.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SpigotCommand extends Command {

    private final JavaPlugin plugin;
    private final String commandPermission;
    private final Consumer<CommandSender> onNoArgs;
    private final Consumer<CommandSender> onNoPermission;
    private final Consumer<CommandSender> onNoSubcommand;
    private final List<SubCommand> subCommands;

    public SpigotCommand(JavaPlugin plugin, String name, List<String> aliases, String permission,
                         Consumer<CommandSender> onNoArgs, Consumer<CommandSender> onNoPermission,
                         Consumer<CommandSender> onNoSubcommand, SubCommand... subCommands) {
        super(name, "", "/" + name, aliases == null ? new ArrayList<>() : aliases);
        this.plugin = plugin;
        this.commandPermission = permission;
        this.onNoArgs = onNoArgs;
        this.onNoPermission = onNoPermission;
        this.onNoSubcommand = onNoSubcommand;
        this.subCommands = Arrays.asList(subCommands);
    }

    public void register() {
        Bukkit.getServer().getCommandMap().register(plugin.getName().toLowerCase(), this);
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!allowed(sender, commandPermission)) {
            onNoPermission.accept(sender);
        } else if (args.length == 0) {
            onNoArgs.accept(sender);
        } else {
            SubCommand subCommand = find(args[0]);
            if (subCommand == null) {
                onNoSubcommand.accept(sender);
            } else if (!allowed(sender, subCommand.getPermission())) {
                onNoPermission.accept(sender);
            } else {
                subCommand.execute(plugin, sender, args);
            }
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 0 || !allowed(sender, commandPermission)) return options;
        if (args.length == 1) {
            subCommands.stream().filter(sub -> allowed(sender, sub.getPermission()))
                    .forEach(sub -> options.add(sub.getName()));
        } else {
            SubCommand subCommand = find(args[0]);
            if (subCommand == null || !allowed(sender, subCommand.getPermission())) return options;
            List<String> parsed = subCommand.parseTabCompletions(plugin, sender, args);
            if (parsed == null) {
                Bukkit.getOnlinePlayers().forEach(player -> options.add(player.getName()));
            } else {
                options.addAll(parsed);
            }
        }
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }

    private SubCommand find(String name) {
        return subCommands.stream().filter(sub -> sub.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private static boolean allowed(CommandSender sender, String permission) {
        return permission == null || sender.hasPermission(permission);
    }
}
