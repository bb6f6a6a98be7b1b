/*
 * Handles the equip subcommand: it looks up a cosmetic by the name in args[1], then equips it on
 * the sender when no player is given, or on a named online player when the sender holds
 * playercosmetics.equip.others. With a fourth argument of color, it opens the color menu for that
 * cosmetic on the named player instead of equipping it. Tab completion follows the same argument
 * positions: cosmetic names, then a player slot, then the color keyword.
 */
package com.prisarel.cosmetics.subcommands;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.configs.ConfigValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.aglerr.mclibs.commands.SubCommand;
import me.aglerr.mclibs.libs.Common;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EquipCommand extends SubCommand {

    @NotNull
    @Override
    public String getName() {
        return "equip";
    }

    @Nullable
    @Override
    public String getPermission() {
        return "playercosmetics.equip";
    }

    @Nullable
    @Override
    public List<String> parseTabCompletions(JavaPlugin javaPlugin, CommandSender sender, String[] args) {
        CosmeticPlugin plugin = (CosmeticPlugin) javaPlugin;
        // args[0] is the subcommand word itself, so length 2 means the cosmetic name is being
        // typed; the later suggestions appear only to senders allowed to target others.
        if (args.length == 2) {
            return plugin.getCosmeticManager().getCosmeticListName();
        } else if (args.length == 3 && sender.hasPermission("playercosmetics.equip.others")) {
            return null;
        } else if (args.length == 4 && sender.hasPermission("playercosmetics.equip.others")) {
            return Collections.singletonList("color");
        }
        return new ArrayList<>();
    }

    @Override
    public void execute(JavaPlugin javaPlugin, CommandSender sender, String[] args) {
        CosmeticPlugin plugin = (CosmeticPlugin) javaPlugin;
        if (args.length < 2) {
            sender.sendMessage(Common.color("&cUsage: /cosmetics equip (cosmetics) [player]"));
            return;
        }

        // The cosmetic is resolved before any target or permission check, so an unknown name
        // reports not-exist even to a sender who could not target others.
        CosmeticItem cosmeticItem = plugin.getCosmeticManager().getCosmeticByName(args[1]);
        if (cosmeticItem == null) {
            sender.sendMessage(Common.color(ConfigValue.COSMETICS_NOT_EXIST.replace("{prefix}", ConfigValue.PREFIX)));
            return;
        }

        // With only the cosmetic named, the target is the sender, so the console gets the usage
        // line that asks for a player. No return follows, but the length check below is false, so
        // execution ends here.
        if (args.length == 2) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Common.color("&cUsage: /cosmetics equip (cosmetics) (player)"));
                return;
            }
            CosmeticPlayer cosmeticPlayer = plugin.getDataManager().getOrCreatePlayerData(((Player) sender));
            cosmeticItem.equipCosmetic(cosmeticPlayer, null);
        }

        if (args.length == 3 || args.length == 4) {
            if (!sender.hasPermission("playercosmetics.equip.others")) {
                sender.sendMessage(Common.color(ConfigValue.NO_PERMISSION.replace("{prefix}", ConfigValue.PREFIX)));
                return;
            }
            Player player = Bukkit.getPlayer(args[2]);
            if (player == null) {
                sender.sendMessage(Common.color(ConfigValue.INVALID_PLAYER.replace("{prefix}", ConfigValue.PREFIX)));
                return;
            }
            // For example, /cosmetics equip X Steve gives length 3 and equips X on Steve, while
            // /cosmetics equip X Steve color gives length 4 and only opens the color menu, without
            // equipping; a fourth word other than color does nothing.
            if (args.length == 3) {
                CosmeticPlayer cosmeticPlayer = plugin.getDataManager().getOrCreatePlayerData(player);
                cosmeticItem.equipCosmetic(cosmeticPlayer, null);
                return;
            } else if (args.length == 4) {
                if (args[3].equalsIgnoreCase("color")) {
                    if (!cosmeticItem.isPaintable()) {
                        sender.sendMessage(Common.color(ConfigValue.COSMETICS_NOT_COLORABLE.replace("{prefix}", ConfigValue.PREFIX)
                                .replace("{cosmetic}", cosmeticItem.getCosmeticName())));
                        return;
                    }
                    plugin.getInventoryManager().openColorInventory(player, cosmeticItem);
                }
            }
        }

    }
}
