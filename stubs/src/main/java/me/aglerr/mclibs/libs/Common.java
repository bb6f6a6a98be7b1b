// Stand-in for the MCLibs helper library's Common (colours, logging, messages).
package me.aglerr.mclibs.libs;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Common {

    private static String prefix = "";

    private Common() {
    }

    public static void setPrefix(String newPrefix) {
        prefix = newPrefix == null ? "" : newPrefix;
    }

    public static void log(String... messages) {
        for (String message : messages) {
            Bukkit.getLogger().info(color(prefix.isEmpty() ? message : prefix + " " + message));
        }
    }

    public static String color(String text) {
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }

    public static List<String> color(List<String> lines) {
        List<String> colored = new ArrayList<>();
        for (String line : lines) {
            colored.add(color(line));
        }
        return colored;
    }

    public static void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(color(message));
    }

    public static void sendMessage(CommandSender sender, List<String> messages) {
        messages.forEach(message -> sendMessage(sender, message));
    }

    // PlaceholderAPI is not present on this host, so the text is returned unchanged.
    public static String tryParsePAPI(Player player, String text) {
        return text;
    }

    public static List<String> tryParsePAPI(Player player, List<String> lines) {
        return lines;
    }
}
