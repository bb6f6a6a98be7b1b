/*
 * Removes a player's backpack cosmetic, helmet cosmetic or both. A named online target is
 * required; player senders without playercosmetics.unequip.others may only name themselves, while
 * non-player senders skip that check. With no slot given both slots are cleared, and choosing a
 * single slot needs the others permission.
 */
package com.prisarel.cosmetics.subcommands;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.aglerr.mclibs.commands.SubCommand;
import me.aglerr.mclibs.libs.Common;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnequipCommand extends SubCommand {

    @NotNull
    @Override
    public String getName() {
        return "unequip";
    }

    @Nullable
    @Override
    public String getPermission() {
        return "playercosmetics.unequip";
    }


    @Nullable
    @Override
    public List<String> parseTabCompletions(JavaPlugin javaPlugin, CommandSender sender, String[] args) {
        if (args.length == 2) {
            return null;
        } else if (args.length == 3 && sender.hasPermission("playercosmetics.unequip.others")) {
            // Slot suggestions are shown only to holders of the others permission, matching
            // execute, which refuses a slot argument without it.
            return Arrays.asList("backpack", "helmet");
        }
        return new ArrayList<>();
    }

    @Override
    public void execute(JavaPlugin javaPlugin, CommandSender sender, String[] args) {
        CosmeticPlugin plugin = (CosmeticPlugin) javaPlugin;

        if (args.length < 2) {
            sender.sendMessage(Common.color("&cUsage: /cosmetics unequip (player) [backpack/helmet]"));
            return;
        }

        Player player = Bukkit.getPlayer(args[1]);
        if (player == null) {
            sender.sendMessage(Common.color(ConfigValue.INVALID_PLAYER.replace("{prefix}", ConfigValue.PREFIX)));
            return;
        }

        // The check compares the sender's name with the resolved player's own name, not with the
        // typed argument.
        if (sender instanceof Player) {
            if (!sender.hasPermission("playercosmetics.unequip.others")) {
                if (!sender.getName().equals(player.getName())) {
                    sender.sendMessage(Common.color(ConfigValue.FAILED_UNEQUIP.replace("{prefix}", ConfigValue.PREFIX)));
                    return;
                }
            }
        }

        // Player data is fetched or created only after every target check has passed.
        CosmeticPlayer cosmeticPlayer = plugin.getDataManager().getOrCreatePlayerData(player);

        // For example, /cosmetics unequip Steve clears both slots, while /cosmetics unequip Steve
        // back clears only the backpack; slot names match case-insensitively and any other word
        // leaves both slots as they are.
        if (args.length == 2) {
            Utils.unequipBackpack(cosmeticPlayer, false);
            Utils.unequipHelmet(cosmeticPlayer, false);
        } else if (args.length == 3) {
            // This check also applies when the target is the sender, so a player without the
            // others permission can only clear both slots at once.
            if (!sender.hasPermission("playercosmetics.unequip.others")) {
                sender.sendMessage(Common.color(ConfigValue.NO_PERMISSION.replace("{prefix}", ConfigValue.PREFIX)));
                return;
            }
            String type = args[2];
            if (type.equalsIgnoreCase("HELMET") || type.equalsIgnoreCase("HELM")) {
                Utils.unequipHelmet(cosmeticPlayer, false);
            } else if (type.equalsIgnoreCase("BACKPACK") || type.equalsIgnoreCase("BACK")) {
                Utils.unequipBackpack(cosmeticPlayer, false);
            }
        }
    }
}
