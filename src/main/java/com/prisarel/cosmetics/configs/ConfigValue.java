/*
 * Copies settings from the two YAML files that ConfigManager loads into public static fields, so
 * other code reads plain values instead of querying the configuration. init runs config() on
 * config.yml and then wardrobe() on wardrobe.yml. Both read ConfigManager.CONFIG and
 * ConfigManager.WARDROBE, so ConfigManager.init must have run first. Calling init again re-reads
 * each value, and wardrobe() also tears down and rebuilds the keyed boss bars it keeps in two
 * parallel lists.
 */
package com.prisarel.cosmetics.configs;

import com.prisarel.cosmetics.CosmeticPlugin;

import java.util.ArrayList;
import java.util.List;

import me.aglerr.mclibs.libs.Common;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.KeyedBossBar;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * All state is static and shared. Each read assigns a new value or list to the field rather than
 * editing the old one, so code still holding an earlier list keeps its old contents after a
 * reload.
 */
public class ConfigValue {

    // CONNECTION
    public static String MYSQL_HOST;
    public static String MYSQL_DATABASE;
    public static String MYSQL_USER;
    public static String MYSQL_PASSWORD;
    public static int MYSQL_PORT;
    public static int MYSQL_WAIT_TIMEOUT;
    public static int MYSQL_MAX_LIFETIME;
    public static boolean MYSQL_ENABLED;
    public static boolean MYSQL_SSL;
    public static boolean MYSQL_KEY_RETRIEVAL;

    // MESSAGES
    public static String PREFIX;
    public static String NO_PERMISSION;
    public static String NO_PERMISSION_COSMETICS;
    public static String DEFAULT_PAGE;
    public static String RELOAD;
    public static String INVALID_PLAYER;
    public static String COSMETICS_NOT_EXIST;
    public static String FAILED_UNEQUIP;
    public static String COSMETICS_NOT_COLORABLE;

    // CONFIG
    public static int TRACKING_RANGE;
    public static int EQUIP_DELAY;
    public static boolean AUTO_REFRESH_ENABLED;
    public static int AUTO_REFRESH_TICK;
    public static boolean ELYTRA_UNEQUIP;
    public static boolean REMOVE_ON_WATER;
    public static boolean SILENT_EQUIP;
    public static boolean TRIDENT_UNEQUIP;
    public static boolean WATER_UNEQUIP;
    public static boolean SLEEP_UNEQUIP;
    public static boolean CRAWL_UNEQUIP;
    public static boolean HELMET_ISSUES;
    public static boolean OLD_CONFIG;
    public static boolean LOOKING_DOWN_REMOVE;
    /**
     * Read without a fallback, so a missing key gives 0 unless the configuration carries its own
     * defaults.
     */
    public static int BACKPACK_JOIN_DELAY;

    public static List<String> HELP_MESSAGES;
    public static List<String> DISABLED_REGIONS;
    public static List<String> COMMAND_ALIASES;
    public static List<String> BLACKLISTED_WORLDS;

    /**
     * plugin is passed only to wardrobe(), which uses it as the namespace of the boss bar keys.
     */
    public static void init(CosmeticPlugin plugin){
        config();
        wardrobe(plugin);
    }

    /**
     * A missing key leaves a boolean false, a number 0 and a string null, unless the configuration
     * supplies defaults. The exceptions are the reads below that pass a second argument.
     */
    public static void config(){
        FileConfiguration config = ConfigManager.CONFIG.getConfig();

        // Database
        ConfigValue.MYSQL_ENABLED = config.getBoolean("mysql.enabled");
        ConfigValue.MYSQL_HOST = config.getString("mysql.host");
        ConfigValue.MYSQL_DATABASE = config.getString("mysql.database");
        ConfigValue.MYSQL_USER = config.getString("mysql.user");
        ConfigValue.MYSQL_PASSWORD = config.getString("mysql.password");
        ConfigValue.MYSQL_PORT = config.getInt("mysql.port");
        ConfigValue.MYSQL_WAIT_TIMEOUT = config.getInt("mysql.hikari.waitTimeout");
        ConfigValue.MYSQL_MAX_LIFETIME = config.getInt("mysql.hikari.maxLifetime");
        ConfigValue.MYSQL_SSL = config.getBoolean("mysql.useSSL");
        ConfigValue.MYSQL_KEY_RETRIEVAL = config.getBoolean("mysql.hikari.publicKeyRetrieval");

        // Messages
        ConfigValue.PREFIX = config.getString("messages.prefix");
        ConfigValue.NO_PERMISSION = config.getString("messages.noPermission");
        ConfigValue.NO_PERMISSION_COSMETICS = config.getString("messages.noPermissionCosmetics");
        // defaultPage is read from the top level of the file, not from under messages, although it
        // is grouped with the messages here.
        ConfigValue.DEFAULT_PAGE = config.getString("defaultPage");
        ConfigValue.RELOAD = config.getString("messages.reload");
        ConfigValue.INVALID_PLAYER = config.getString("messages.invalidPlayer");
        ConfigValue.COSMETICS_NOT_EXIST = config.getString("messages.cosmeticsNotExist");
        ConfigValue.FAILED_UNEQUIP = config.getString("messages.failedUnequip");
        ConfigValue.COSMETICS_NOT_COLORABLE = config.getString("messages.cosmeticsNotColorable");

        // Config
        ConfigValue.TRACKING_RANGE = config.getInt("tracking-range", 40);
        ConfigValue.EQUIP_DELAY = config.getInt("equip-delay", 40);
        ConfigValue.AUTO_REFRESH_ENABLED = config.getBoolean("autoRefresh.enabled");
        // updateEvery falls back to 20 in the same way, while autoRefresh.enabled has no fallback
        // and reads false when absent.
        ConfigValue.AUTO_REFRESH_TICK = config.getInt("autoRefresh.updateEvery", 20);
        ConfigValue.ELYTRA_UNEQUIP = config.getBoolean("elytraUnequip");
        ConfigValue.REMOVE_ON_WATER = config.getBoolean("removeOnWater");
        ConfigValue.SILENT_EQUIP = config.getBoolean("silentEquip");
        ConfigValue.TRIDENT_UNEQUIP = config.getBoolean("tridentUnequip");
        ConfigValue.WATER_UNEQUIP = config.getBoolean("waterUnequip");
        ConfigValue.SLEEP_UNEQUIP = config.getBoolean("sleepUnequip");
        ConfigValue.CRAWL_UNEQUIP = config.getBoolean("crawlUnequip");
        ConfigValue.HELMET_ISSUES = config.getBoolean("helmetIssues");
        ConfigValue.OLD_CONFIG = config.getBoolean("useOldConfig");
        ConfigValue.LOOKING_DOWN_REMOVE = config.getBoolean("lookingDownRemove");
        ConfigValue.BACKPACK_JOIN_DELAY = config.getInt("backpack-equip-join-delay");

        // List
        ConfigValue.HELP_MESSAGES = config.getStringList("messages.help");
        ConfigValue.DISABLED_REGIONS = config.getStringList("disabledRegions");
        ConfigValue.COMMAND_ALIASES = config.getStringList("commandAliases");
        ConfigValue.BLACKLISTED_WORLDS = config.getStringList("blacklistedWorlds");

    }

    // WARDROBE SETTINGS
    public static int WARDROBE_ROTATION_SPEED;
    public static boolean WARDROBE_CLEAR_CHAT;
    public static boolean WARDROBE_DISABLE_CHAT;
    public static boolean WARDROBE_DISABLE_RECEIVE_CHAT;
    public static boolean WARDROBE_DISABLE_COMMANDS;
    public static int WARDROBE_TIME_LIMIT;
    public static double WARDROBE_ELEVATION_REDUCE;
    public static List<String> WARDROBE_ON_ENTER;
    public static List<String> WARDROBE_EXIT_COMPLETED;
    public static List<String> WARDROBE_EXIT_NO_PERMISSION;
    public static String WARDROBE_TITLE;
    public static String WARDROBE_SUBTITLE;
    public static int WARDROBE_FADE_IN;
    public static int WARDROBE_STAY;
    public static int WARDROBE_FADE_OUT;
    public static boolean WARDROBE_ENTER_ENABLED;
    public static String WARDROBE_ENTER_SOUND;
    /**
     * Volumes and pitches are stored as float by narrowing getDouble's result, so a value of 0.5
     * in the file becomes 0.5f.
     */
    public static float WARDROBE_ENTER_VOLUME;
    public static float WARDROBE_ENTER_PITCH;
    public static boolean WARDROBE_LEAVE_ENABLED;
    public static String WARDROBE_LEAVE_SOUND;
    public static float WARDROBE_LEAVE_VOLUME;
    public static float WARDROBE_LEAVE_PITCH;

    /**
     * Filled in step by wardrobe(), so the key at index i belongs to the bar at index i. Both
     * lists are final, so a reload empties and refills them instead of replacing them.
     */
    public static final List<NamespacedKey> WARDROBE_NAMESPACED_KEYS = new ArrayList<>();
    public static final List<KeyedBossBar> WARDROBE_BOSSBARS = new ArrayList<>();

    /**
     * The scalar settings are plain reads like those in config(). The boss bar section is rebuilt
     * from scratch on every call.
     */
    public static void wardrobe(CosmeticPlugin plugin){
        FileConfiguration config = ConfigManager.WARDROBE.getConfig();

        // Basic settings
        ConfigValue.WARDROBE_ROTATION_SPEED = config.getInt("rotation-speed");
        ConfigValue.WARDROBE_CLEAR_CHAT = config.getBoolean("clear-chat");
        ConfigValue.WARDROBE_DISABLE_CHAT = config.getBoolean("disable-chat");
        ConfigValue.WARDROBE_DISABLE_RECEIVE_CHAT = config.getBoolean("disable-receiving-chat");
        ConfigValue.WARDROBE_DISABLE_COMMANDS = config.getBoolean("disable-execute-commands");
        ConfigValue.WARDROBE_TIME_LIMIT = config.getInt("time-limit");
        ConfigValue.WARDROBE_ELEVATION_REDUCE = config.getDouble("camera-elevation-reduce");

        // On Enter/Exit messages
        ConfigValue.WARDROBE_ON_ENTER = config.getStringList("messages.on-enter");
        ConfigValue.WARDROBE_EXIT_COMPLETED = config.getStringList("messages.on-exit-completed");
        ConfigValue.WARDROBE_EXIT_NO_PERMISSION = config.getStringList("messages.on-exit-no-permission");

        // Title Bar
        ConfigValue.WARDROBE_TITLE = config.getString("title-bar.title");
        ConfigValue.WARDROBE_SUBTITLE = config.getString("title-bar.sub-title");
        ConfigValue.WARDROBE_FADE_IN = config.getInt("title-bar.fade-in");
        ConfigValue.WARDROBE_STAY = config.getInt("title-bar.stay");
        ConfigValue.WARDROBE_FADE_OUT = config.getInt("title-bar.fade-out");

        // Enter/Leave sound
        ConfigValue.WARDROBE_ENTER_ENABLED = config.getBoolean("sounds.on-enter-wardrobe.enable");
        ConfigValue.WARDROBE_ENTER_SOUND = config.getString("sounds.on-enter-wardrobe.sound");
        ConfigValue.WARDROBE_ENTER_VOLUME = (float) config.getDouble("sounds.on-enter-wardrobe.volume");
        ConfigValue.WARDROBE_ENTER_PITCH = (float) config.getDouble("sounds.on-enter-wardrobe.pitch");
        ConfigValue.WARDROBE_LEAVE_ENABLED = config.getBoolean("sounds.on-leave-wardrobe.enable");
        ConfigValue.WARDROBE_LEAVE_SOUND = config.getString("sounds.on-leave-wardrobe.sound");
        ConfigValue.WARDROBE_LEAVE_VOLUME = (float) config.getDouble("sounds.on-leave-wardrobe.volume");
        ConfigValue.WARDROBE_LEAVE_PITCH = (float) config.getDouble("sounds.on-leave-wardrobe.pitch");

        // Bossbars
        WARDROBE_NAMESPACED_KEYS.clear();

        // Players are detached from the previous bars before the list is emptied. Otherwise a
        // reload would drop the references while the old bars stayed shown to their players.
        for (KeyedBossBar bossBar : WARDROBE_BOSSBARS) {
            bossBar.removeAll();
        }
        WARDROBE_BOSSBARS.clear();

        // Builds one bar per direct child key of bossbars, in the section's key order.
        // getKeys(false) skips nested entries such as title and style.
        for (String key : config.getConfigurationSection("bossbars").getKeys(false)){
            NamespacedKey namespacedKey = new NamespacedKey(plugin, key);
            String title = config.getString("bossbars." + key + ".title");
            // style and color must be exact enum constant names: SOLID or RED work, while solid or
            // a missing key makes valueOf throw. That ends the loop, leaving only the bars already
            // built.
            BarStyle barStyle = BarStyle.valueOf(config.getString("bossbars." + key + ".style"));
            BarColor barColor = BarColor.valueOf(config.getString("bossbars." + key + ".color"));
            // Creating the bar with a NamespacedKey makes it a keyed bar that Bukkit.getBossBar
            // can return for the same key, which is also kept in WARDROBE_NAMESPACED_KEYS.
            KeyedBossBar bossBar = Bukkit.createBossBar(namespacedKey,
                    Common.color(title),
                    barColor,
                    barStyle
            ); // create boss bar
            // The new bar has no players yet, so being visible only matters once players are added
            // to it.
            bossBar.setVisible(true);

            WARDROBE_NAMESPACED_KEYS.add(namespacedKey);
            WARDROBE_BOSSBARS.add(bossBar);
        }
    }

}
