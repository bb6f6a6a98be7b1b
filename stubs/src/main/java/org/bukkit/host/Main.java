// Console launcher of the host server: loads the plugin jars, then runs player and console actions read from stdin.
package org.bukkit.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Stream;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandException;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Usage: java -cp &lt;stubs jar + dependencies&gt; org.bukkit.host.Main [version] [folder] (v1_18_R2, ./server).
 * Lines: join NAME | quit NAME | op NAME | perm NAME NODE | NAME /command ... | /command ... (console) |
 * NAME chat TEXT | click NAME SLOT | close NAME | sneak NAME | tick N | stop.
 */
public final class Main {
    private final HostServer server;
    private int logIndex;
    private final Map<HostPlayer, int[]> seen = new HashMap<>();
    private final Map<HostPlayer, String> inventories = new HashMap<>();

    private Main(HostServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 1 ? args[1] : "server");
        HostServer server = HostServer.start(args.length > 0 ? args[0] : "v1_18_R2", folder);
        List<Plugin> plugins = new ArrayList<>();
        File[] found = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        File[] jars = found == null ? new File[0] : found;
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                plugins.add(server.loadPlugin(jar));
            } catch (Exception ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + jar + "'", ex);
            }
        }
        while (!plugins.isEmpty()) {
            // Picks a plugin none of whose depend or softdepend names is still waiting, or else
            // the first one left, so a plugin with a missing or circular hard dependency still
            // gets enabled here, whereas Bukkit does not load a plugin whose hard dependency is
            // absent.
            Plugin next = plugins.stream().filter(p -> Stream.concat(p.getDescription().getDepend().stream(),
                    p.getDescription().getSoftDepend().stream())
                    .noneMatch(dep -> plugins.stream().anyMatch(o -> o.getName().equals(dep))))
                    .findFirst().orElse(plugins.get(0));
            plugins.remove(next);
            server.getPluginManager().enablePlugin(next);
        }
        Main main = new Main(server);
        main.print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) {
                    main.run(line.trim());
                }
            } catch (RuntimeException ex) {
                System.out.println("! " + ex);
            }
            main.print();
        }
        server.stop();
        main.print();
        System.exit(0);
    }

    private void run(String line) {
        String[] words = line.split(" +", 3);
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(player(words[1]));
            case "op" -> player(words[1]).setOp(true);
            case "perm" -> player(words[1]).grant(words[2]);
            case "click" -> player(words[1]).click(Integer.parseInt(words[2]));
            case "close" -> player(words[1]).closeInventory();
            case "sneak" -> player(words[1]).sneak(!player(words[1]).isSneaking());
            case "tick" -> server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            default -> {
                if (line.startsWith("/")) {
                    try {
                        server.dispatchCommand(server.getConsoleSender(), line.substring(1));
                    } catch (CommandException ex) {
                        server.getLogger().log(Level.SEVERE, null, ex);
                    }
                } else if (words.length > 1 && words[1].startsWith("/")) {
                    player(words[0]).chat(line.substring(words[0].length()).trim());
                } else if (words.length > 2 && words[1].equals("chat")) {
                    player(words[0]).chat(words[2]);
                } else {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
            }
        }
    }

    private HostPlayer player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no online player " + name);
        }
        return (HostPlayer) player;
    }

    /** Prints what happened since the last call: log lines, then what each online player was sent or sees. */
    private void print() {
        List<String> log = server.getLogLines();
        while (logIndex < log.size()) {
            System.out.println("[log] " + log.get(logIndex++));
        }
        for (Player online : server.getOnlinePlayers()) {
            HostPlayer p = (HostPlayer) online;
            int[] printed = seen.computeIfAbsent(p, k -> new int[3]);
            String to = "[" + p.getName() + " <- ";
            for (; printed[0] < p.getMessages().size(); printed[0]++) {
                System.out.println(to + "message] " + ChatColor.stripColor(p.getMessages().get(printed[0])));
            }
            for (; printed[1] < p.getTitles().size(); printed[1]++) {
                HostPlayer.Title title = p.getTitles().get(printed[1]);
                System.out.println(to + "title] " + ChatColor.stripColor(title.title() + " | " + title.subtitle()));
            }
            for (; printed[2] < p.getReceivedPackets().size(); printed[2]++) {
                System.out.println(to + "packet] " + p.getReceivedPackets().get(printed[2]));
            }
            String inventory = describe(p.getOpenInventory());
            String before = inventories.put(p, inventory);
            if (!inventory.equals(before) && !(before == null && inventory.equals("closed"))) {
                System.out.println("[" + p.getName() + " inventory] " + inventory);
            }
        }
    }

    private static String describe(InventoryView view) {
        if (view.getType() == InventoryType.CRAFTING) {
            return "closed";
        }
        StringBuilder text = new StringBuilder(ChatColor.stripColor(view.getTitle()));
        ItemStack[] items = view.getTopInventory().getContents();
        for (int slot = 0; slot < items.length; slot++) {
            ItemStack item = items[slot];
            if (item != null) {
                String name = item.getItemMeta() != null && item.getItemMeta().hasDisplayName()
                        ? " '" + ChatColor.stripColor(item.getItemMeta().getDisplayName()) + "'" : "";
                text.append(" | ").append(slot).append('=').append(item.getType()).append(" x")
                        .append(item.getAmount()).append(name);
            }
        }
        return text.toString();
    }
}
