// Stand-in for CraftBukkit's CraftServer: the plain test server (each version's CraftServer extends it).
package org.bukkit.host;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.ZipEntry;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.boss.KeyedBossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Holds the worlds, online players, NPCs, boss bars and captured log of a server that the test
 * drives directly. Calls to join, quit, tick and the plugin loaders stand in for network clients
 * and the game loop, and version subclasses supply the player and world objects.
 */
public abstract class HostServer implements Server {
    private static final AtomicInteger ENTITY_IDS = new AtomicInteger();

    private String minecraftVersion;
    private File root = new File("server");
    private final List<World> worlds = new ArrayList<>();
    private final List<HostPlayer> online = new ArrayList<>();
    private final List<HostPlayer> npcs = new ArrayList<>();
    private final HostPluginManager pluginManager = new HostPluginManager(this);
    private final HostScheduler scheduler = new HostScheduler(this);
    private final HostConsole console = new HostConsole(this);
    private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
    private final Map<NamespacedKey, KeyedBossBar> bossBars = new LinkedHashMap<>();
    // Async tasks and the update check log from other threads while tests read it.
    private final List<String> logLines = new CopyOnWriteArrayList<>();
    private final Logger logger = Logger.getAnonymousLogger();

    protected HostServer(String minecraftVersion) {
        this.minecraftVersion = minecraftVersion;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String message = ChatColor.stripColor(new SimpleFormatter().formatMessage(record));
                String line = "[" + record.getLevel() + "] " + message;
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line += "\n" + trace.toString().stripTrailing();
                }
                logLines.add(line);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** Each version's CraftServer returns its own CraftPlayer. */
    protected abstract HostPlayer newPlayer(String name, UUID uuid, World world);

    /** Each version's CraftServer returns its own CraftWorld. */
    protected abstract World newWorld(String name);

    /** Starts org.bukkit.craftbukkit.&lt;version&gt;.CraftServer with the default world "world"; plugins live in root/plugins. */
    public static HostServer start(String version, File root) {
        HostServer server;
        try {
            server = (HostServer) Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("No server for version " + version, ex);
        }
        server.root = root;
        Bukkit.setServer(server);
        server.addWorld("world");
        return server;
    }

    public static int nextEntityId() {
        return ENTITY_IDS.incrementAndGet();
    }

    public void setMinecraftVersion(String version) {
        minecraftVersion = version;
    }

    public File getRoot() {
        return root;
    }

    public World addWorld(String name) {
        World world = newWorld(name);
        worlds.add(world);
        return world;
    }

    // ---- host-driven actions ----

    /** Logs a player in: AsyncPlayerPreLoginEvent (null if disallowed), then PlayerJoinEvent with the join message. */
    public HostPlayer join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, InetAddress.getLoopbackAddress(), uuid);
        // This is fired synchronously on the calling thread, while CraftBukkit fires it from a
        // separate login thread. Bukkit's plugin manager would reject it on the primary thread,
        // which isPrimaryThread here always claims to be.
        pluginManager.callEvent(login);
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            logger.info("Disconnecting " + name + ": " + login.getKickMessage());
            return null;
        }
        // Unlike CraftBukkit, no PlayerLoginEvent is fired between the pre-login check and the
        // join.
        HostPlayer player = newPlayer(name, uuid, worlds.get(0));
        online.add(player);
        logger.info(name + " logged in with entity id " + player.getEntityId());
        PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(join);
        broadcast(join.getJoinMessage());
        return player;
    }

    /** Closes the player's inventory, fires PlayerQuitEvent, removes the player and broadcasts the quit message. */
    public void quit(Player player) {
        HostPlayer hostPlayer = (HostPlayer) player;
        if (!online.contains(hostPlayer)) {
            return;
        }
        hostPlayer.closeInventory();
        PlayerQuitEvent quit = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(quit);
        online.remove(hostPlayer);
        broadcast(quit.getQuitMessage());
    }

    private void broadcast(String message) {
        if (message != null && !message.isEmpty()) {
            online.forEach(p -> p.sendMessage(message));
            logger.info(message);
        }
    }

    /** A player-type entity that is in its world but not an online player (for NPCs). */
    public HostPlayer createNpcPlayer(String name, Location location) {
        HostPlayer npc = newPlayer(name, UUID.randomUUID(), location.getWorld());
        npc.setLocation(location);
        npcs.add(npc);
        return npc;
    }

    void removeEntity(HostPlayer entity) {
        npcs.remove(entity);
    }

    /** Online players and NPC entities, in every world. */
    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<>(online);
        entities.addAll(npcs);
        return entities;
    }

    /** One server tick: due scheduler tasks (sync and async, in order), then potion effects wear off. */
    public void tick() {
        scheduler.tick();
        for (Entity entity : getEntities()) {
            ((HostPlayer) entity).tickEffects();
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public Plugin addPlaceholderPlugin(String name) {
        JavaPlugin plugin = JavaPluginLoader.placeholder(this, name, new File(root, "plugins/" + name));
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    /** Loads a plugin jar through its plugin.yml (own class loader, parent = the host's) and calls onLoad. */
    public Plugin loadPlugin(File jar) throws Exception {
        PluginDescriptionFile description;
        try (JarFile jarFile = new JarFile(jar)) {
            ZipEntry entry = jarFile.getEntry("plugin.yml");
            if (entry == null) {
                throw new IllegalArgumentException("Jar does not contain plugin.yml: " + jar);
            }
            description = new PluginDescriptionFile(jarFile.getInputStream(entry));
        }
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, HostServer.class.getClassLoader()) {
            @Override
            public URL getResource(String name) {
                return findResource(name);
            }
        };
        return load(description, loader, jar);
    }

    /** Loads the plugin whose plugin.yml is a resource of the given class loader (e.g. the test class path). */
    public Plugin loadPlugin(ClassLoader classPath) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = classPath.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml on the class path");
            }
            description = new PluginDescriptionFile(in);
        }
        return load(description, classPath, null);
    }

    /**
     * Bukkit's plugin manager loads a plugin's depend and softdepend plugins first and refuses one
     * whose hard dependency is missing. This loads the plugin at once and checks no dependencies.
     */
    private Plugin load(PluginDescriptionFile description, ClassLoader loader, File file) throws Exception {
        File dataFolder = new File(root, "plugins/" + description.getName());
        JavaPlugin plugin = JavaPluginLoader.create(this, description, loader, dataFolder, file);
        pluginManager.addPlugin(plugin);
        plugin.getLogger().info("Loading " + description.getFullName());
        plugin.onLoad();
        return plugin;
    }

    /** Disables every plugin (last loaded first), cancels all tasks and drops players and NPCs. */
    public void stop() {
        pluginManager.disablePlugins();
        scheduler.cancelAll();
        online.clear();
        npcs.clear();
    }

    /** Every line logged through the server logger and plugin loggers, colour codes stripped: "[INFO] [Plugin] text". */
    public List<String> getLogLines() {
        return logLines;
    }

    // ---- org.bukkit.Server ----

    @Override
    public String getName() {
        return "CraftBukkit";
    }

    @Override
    public String getVersion() {
        return "git-Host (MC: " + minecraftVersion + ")";
    }

    @Override
    public String getBukkitVersion() {
        return minecraftVersion + "-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed false here, whereas CraftServer returns the server's online-mode setting.
        return false;
    }

    @Override
    public boolean isPrimaryThread() {
        // Always true, even inside async scheduler tasks; CraftServer returns true only on the
        // main server thread.
        return true;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lowerName = name.toLowerCase(Locale.ENGLISH);
        int delta = Integer.MAX_VALUE;
        for (Player player : online) {
            if (player.getName().toLowerCase(Locale.ENGLISH).startsWith(lowerName)) {
                int curDelta = Math.abs(player.getName().length() - lowerName.length());
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return Collections.unmodifiableList(worlds);
    }

    @Override
    public HostPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public HostScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public HostConsole getConsoleSender() {
        return console;
    }

    @Override
    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    /** Runs a command line (without '/'); an unknown command gets Spigot's message. Command errors are thrown. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, InventoryType.CHEST.getDefaultTitle());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException(
                    "Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new HostInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new HostInventory(owner, type, type.getDefaultSize(), title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // The flags are not passed to the bar, whereas CraftBukkit adds each given flag to the new
        // bar. The keyed overload below drops them as well.
        return new HostBossBar(null, title, color, style);
    }

    /** Creates the bar under its key, replacing any bar that had the key (as the vanilla boss bar registry does). */
    @Override
    public KeyedBossBar createBossBar(NamespacedKey key, String title, BarColor color, BarStyle style,
            BarFlag... flags) {
        HostBossBar bar = new HostBossBar(key, title, color, style);
        bossBars.put(key, bar);
        return bar;
    }

    @Override
    public Iterator<KeyedBossBar> getBossBars() {
        return List.copyOf(bossBars.values()).iterator();
    }

    @Override
    public KeyedBossBar getBossBar(NamespacedKey key) {
        return bossBars.get(key);
    }

    @Override
    public boolean removeBossBar(NamespacedKey key) {
        KeyedBossBar bar = bossBars.remove(key);
        if (bar != null) {
            bar.removeAll();
        }
        return bar != null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{serverName=" + getName() + ",serverVersion=" + getVersion() + "}";
    }
}
