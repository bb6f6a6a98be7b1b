/*
 * Keeps each player's backpack and helmet cosmetics and their colours in a map keyed by the UUID
 * string, and stores them either in a YAML data file or in two MySQL tables, chosen by the MySQL
 * config flag. At startup load() fills the map from the file, or hands MySQL setup to the database
 * initializer, and save() writes every record back. Bukkit event handlers create a record at
 * pre-login. On join they equip from that record (file mode) or fill it from the tables and equip
 * on the main thread (MySQL mode). On quit they save, and in MySQL mode they also drop the record.
 * reloadCosmetics points the stored records at freshly loaded cosmetic items.
 */
package com.prisarel.cosmetics.cosmetics.managers;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.configs.ConfigManager;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.mysql.SQLDatabaseInitializer;
import com.prisarel.cosmetics.utils.Utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.aglerr.mclibs.libs.Common;
import me.aglerr.mclibs.libs.CustomConfig;
import me.aglerr.mclibs.libs.Executor;
import me.aglerr.mclibs.mysql.SQLHelper;

import org.bukkit.Color;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

@SuppressWarnings("ConstantConditions")
public class DataManager implements Listener {

    /**
     * Used only to reach the cosmetic manager and, for MySQL loading, to pass to the database
     * initializer.
     */
    private final CosmeticPlugin plugin;

    public DataManager(CosmeticPlugin plugin) {
        this.plugin = plugin;
    }

    // Pre-login and the MySQL quit save change the map from async threads while the main thread
    // reads it
    private final Map<String, CosmeticPlayer> dataMap = new ConcurrentHashMap<>();

    /**
     * Convenience overload for online players; it shares the UUID-keyed record with the pre-login
     * handler.
     */
    public CosmeticPlayer getOrCreatePlayerData(Player player){
        return getOrCreatePlayerData(player.getUniqueId());
    }

    /**
     * Returns the stored record, or creates an empty one and stores it, so that later calls for
     * the same UUID return the same object. The pre-login handler depends on this: the delay flag
     * it sets is the one the join handlers read.
     */
    public CosmeticPlayer getOrCreatePlayerData(UUID uuid){
        // The map is keyed by the UUID's string form, matching the keys in the data file and the
        // strings passed to createPlayerDataWithCosmetics.
        if (dataMap.containsKey(uuid.toString())){
            return dataMap.get(uuid.toString());
        } else {
            CosmeticPlayer cosmeticPlayer = new CosmeticPlayer(uuid.toString());
            dataMap.put(uuid.toString(), cosmeticPlayer);
            return cosmeticPlayer;
        }
    }

    /**
     * Used by loadFromFile to build a record from saved values. An existing record is left
     * untouched. A null name leaves that slot empty, and the colour is stored as given, even when
     * no cosmetic was found.
     */
    public void createPlayerDataWithCosmetics(String uuid, String backpackName, Color backpackColor, String helmetName, Color helmetColor){
        if (dataMap.containsKey(uuid)) return;
        CosmeticManager cosmeticManager = plugin.getCosmeticManager();
        CosmeticItem backpack = null;
        if (backpackName != null) backpack = cosmeticManager.getCosmeticByName(backpackName);
        CosmeticItem helmet = null;
        if (helmetName != null) helmet = cosmeticManager.getCosmeticByName(helmetName);
        // Create hte cosmetic player
        CosmeticPlayer cosmeticPlayer = new CosmeticPlayer(uuid, backpack, backpackColor, helmet, helmetColor);
        dataMap.put(uuid, cosmeticPlayer);
    }

    /**
     * Points every record the map holds, offline players' included, at the reloaded cosmetics. A
     * cosmetic whose file is gone is looked up as null and not put back.
     */
    public void reloadCosmetics(){
        CosmeticManager cosmeticManager = plugin.getCosmeticManager();
        for (CosmeticPlayer cosmeticPlayer : dataMap.values()){
            if (cosmeticPlayer.getBackpack() != null)
                cosmeticPlayer.setBackpack(cosmeticManager.getCosmeticByName(cosmeticPlayer.getBackpack().getCosmeticName()));
            if (cosmeticPlayer.getHelmet() != null)
                cosmeticPlayer.setHelmet(cosmeticManager.getCosmeticByName(cosmeticPlayer.getHelmet().getCosmeticName()));
        }
    }

    /**
     * Writes one player's backpack under data.<uuid>.backpack, in the same layout loadFromFile
     * reads. For example, a red backpack becomes name plus color.r=255, color.g=0, color.b=0.
     */
    private void saveBackpack(CosmeticPlayer cosmeticPlayer){
        CustomConfig data = ConfigManager.DATA;
        FileConfiguration config = data.getConfig();

        if (cosmeticPlayer.getBackpack() != null){
            config.set("data."+cosmeticPlayer.getUUID()+".backpack.name", cosmeticPlayer.getBackpack().getCosmeticName());
            if (cosmeticPlayer.getBackpackColor() != null){
                config.set("data."+cosmeticPlayer.getUUID()+".backpack.color.r", cosmeticPlayer.getBackpackColor().getRed());
                config.set("data."+cosmeticPlayer.getUUID()+".backpack.color.g", cosmeticPlayer.getBackpackColor().getGreen());
                config.set("data."+cosmeticPlayer.getUUID()+".backpack.color.b", cosmeticPlayer.getBackpackColor().getBlue());
            } else {
                config.set("data."+cosmeticPlayer.getUUID()+".backpack.color", null);
            }
        }
        // Remove the backpack key
        if (cosmeticPlayer.getBackpack() == null) {
            // With no backpack the whole section, colour included, is removed. A backpack with no
            // colour has its colour keys removed above.
            config.set("data."+cosmeticPlayer.getUUID()+".backpack", null);
        }
        // Flushes the whole file on every call, so save() in file mode writes it twice per record,
        // once here and once in saveHelmet.
        data.saveConfig();
    }

    /**
     * Mirrors saveBackpack under data.<uuid>.helmet, so both sections can be loaded the same way.
     */
    private void saveHelmet(CosmeticPlayer cosmeticPlayer){
        CustomConfig data = ConfigManager.DATA;
        FileConfiguration config = data.getConfig();

        if (cosmeticPlayer.getHelmet() != null){
            config.set("data."+cosmeticPlayer.getUUID()+".helmet.name", cosmeticPlayer.getHelmet().getCosmeticName());
            if (cosmeticPlayer.getHelmetColor() != null){
                config.set("data."+cosmeticPlayer.getUUID()+".helmet.color.r", cosmeticPlayer.getHelmetColor().getRed());
                config.set("data."+cosmeticPlayer.getUUID()+".helmet.color.g", cosmeticPlayer.getHelmetColor().getGreen());
                config.set("data."+cosmeticPlayer.getUUID()+".helmet.color.b", cosmeticPlayer.getHelmetColor().getBlue());
            } else {
                config.set("data."+cosmeticPlayer.getUUID()+".helmet.color", null);
            }
        }
        // Remove the helmet key
        if (cosmeticPlayer.getHelmet() == null) {
            // Removes the name and colour together, so loadFromFile reads a null name and no
            // colour for this slot.
            config.set("data."+cosmeticPlayer.getUUID()+".helmet", null);
        }
        data.saveConfig();
    }

    /**
     * Runs on the calling thread. In MySQL mode each record costs two REPLACE statements; in file
     * mode each record rewrites its two sections.
     */
    public void save(){
        if (ConfigValue.MYSQL_ENABLED){
            for (CosmeticPlayer player : dataMap.values()) {
                // The UUID doubles as the label in the log lines, because the player name is not
                // kept in the record.
                this.saveSync(player, player.getUUID());
            }
        } else {
            for (CosmeticPlayer player : dataMap.values()){
                saveBackpack(player);
                saveHelmet(player);
            }
        }
    }

    /**
     * MySQL setup is left to the initializer; records in that mode are only filled per player on
     * join.
     */
    public void load(){
        if (ConfigValue.MYSQL_ENABLED){
            SQLDatabaseInitializer.getInstance().init(plugin);
        } else {
            this.loadFromFile();
        }
    }

    private void loadFromFile(){
        FileConfiguration config = ConfigManager.DATA.getConfig();
        // With no data section, for example on a fresh file, nothing is loaded.
        if (!config.isConfigurationSection("data")) return;
        // Each top-level key under data is a UUID string, and it is used unchanged as the map key.
        for (String uuid : config.getConfigurationSection("data").getKeys(false)) {
            // Get the value
            String backpackName = config.getString("data."+uuid+".backpack.name");
            // The colour is built only when all three components are present. A missing r, g or b
            // leaves the colour null, even if the other two exist.
            Color backpackColor;
            // Get color stored in config
            if (config.get("data."+uuid+".backpack.color.r") != null &&
                    config.get("data."+uuid+".backpack.color.g") != null &&
                    config.get("data."+uuid+".backpack.color.b") != null){
                backpackColor = Color.fromRGB(
                        config.getInt("data."+uuid+".backpack.color.r"),
                        config.getInt("data."+uuid+".backpack.color.g"),
                        config.getInt("data."+uuid+".backpack.color.b")
                );
            } else {
                backpackColor = null;
            }
            // Read the same way as the backpack, from the helmet section.
            String helmetName = config.getString("data."+uuid+".helmet.name");
            Color helmetColor;
            // Get color stored in config
            if (config.get("data."+uuid+".helmet.color.r") != null &&
                    config.get("data."+uuid+".helmet.color.g") != null &&
                    config.get("data."+uuid+".helmet.color.b") != null){
                helmetColor = Color.fromRGB(
                        config.getInt("data."+uuid+".helmet.color.r"),
                        config.getInt("data."+uuid+".helmet.color.g"),
                        config.getInt("data."+uuid+".helmet.color.b")
                );
            } else {
                helmetColor = null;
            }
            // Create player data with the following cosmetics
            this.createPlayerDataWithCosmetics(
                    uuid,
                    backpackName,
                    backpackColor,
                    helmetName,
                    helmetColor
            );
        }
    }

    /**
     * Writes one record to the two tables with the calling thread's connection work. An empty slot
     * is written as the quoted text "null", and a missing colour as three unquoted SQL NULLs. For
     * example, a backpack "wings" with no colour gives VALUES ("<uuid>", "wings", null, null,
     * null).
     */
    private void saveSync(CosmeticPlayer player, String identifier){
        Common.log("&7Saving '"+identifier+"' cosmetics data...");
        // Get the name
        String backpackName = player.getBackpack() == null ? "null" : player.getBackpack().getCosmeticName();
        Integer bRed = null;
        Integer bGreen = null;
        Integer bBlue = null;
        if (player.getBackpackColor() != null) {
            bRed = player.getBackpackColor().getRed();
            bGreen = player.getBackpackColor().getGreen();
            bBlue = player.getBackpackColor().getBlue();
        }
        Common.log("&7Saving backpack cosmetic ("+backpackName+", r:"+bRed+", g:"+bGreen+", b:"+bBlue+")");
        // Get the name
        String helmetName = player.getHelmet() == null ? "null" : player.getHelmet().getCosmeticName();
        Integer hRed = null;
        Integer hGreen = null;
        Integer hBlue = null;
        if (player.getHelmetColor() != null) {
            hRed = player.getHelmetColor().getRed();
            hGreen = player.getHelmetColor().getGreen();
            hBlue = player.getHelmetColor().getBlue();
        }
        Common.log("&7Saving helmet cosmetic ("+helmetName+", r:"+hRed+", g:"+hGreen+", b:"+hBlue+")");
        // Parse the query
        String backpackQuery = "REPLACE INTO `cosmetics_backpack` VALUES (\""+player.getUUID()+"\", \""+backpackName+"\", "+ bRed+", "+bGreen+", "+bBlue+");";
        String helmetQuery = "REPLACE INTO `cosmetics_helmet` VALUES (\""+player.getUUID()+"\", \""+helmetName+"\", "+hRed+", "+hGreen+", "+hBlue+");";
        SQLHelper.executeUpdate(backpackQuery);
        SQLHelper.executeUpdate(helmetQuery);
        Common.log("&7Successfully saved '"+identifier+"' data!");
    }

    /**
     * Runs on an async thread before the player exists in the world. It only creates the record
     * and sets the delay flag, so the join handlers find the record and know whether to hold the
     * equip back.
     */
    @EventHandler
    public void onAsyncPlayerJoin(AsyncPlayerPreLoginEvent event){
        CosmeticPlayer cosmeticPlayer = this.getOrCreatePlayerData(event.getUniqueId());
        // Handle the teleport delay; with AuthMe the cosmetics wait for the login, whose handler
        // clears the flag
        if (CosmeticPlugin.AUTH_ME_ENABLED) {
            cosmeticPlayer.setTpDelay(true);
        } else if (ConfigValue.BACKPACK_JOIN_DELAY > 0) {
            cosmeticPlayer.setTpDelay(true);
            // Bukkit counts 20 ticks per second, so a delay of 3 waits 60 ticks. The task then
            // clears the flag and equips on the main thread, from whatever the record holds by
            // then.
            Executor.syncLater(20L * ConfigValue.BACKPACK_JOIN_DELAY, () -> {
                // Stop the teleport delay and equip the cosmetic
                cosmeticPlayer.setTpDelay(false);
                Utils.equipCosmetic(cosmeticPlayer);
            });
        }
    }

    /**
     * MONITOR priority makes this run after other plugins' quit handlers. The record stays in the
     * map, so the next join reuses it and save() writes it again at shutdown.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuitNotMySQL(PlayerQuitEvent event){
        if (ConfigValue.MYSQL_ENABLED) return;
        Player player = event.getPlayer();
        CosmeticPlayer cosmeticPlayer = this.getOrCreatePlayerData(player);
        // Save the cosmetic of the player
        saveBackpack(cosmeticPlayer);
        saveHelmet(cosmeticPlayer);
        // Remove cosmetic entities
        CosmeticWrapper.backpack().handlePlayerQuit(player);
        CosmeticWrapper.hat().handlePlayerQuit(player);
    }

    /**
     * Skipped under AuthMe, where equipping is left to the login flow. Cosmetic entity handling is
     * set up before equipping.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoinNotMySQL(PlayerJoinEvent event){
        if (CosmeticPlugin.AUTH_ME_ENABLED || ConfigValue.MYSQL_ENABLED) return;
        // Get player object
        Player player = event.getPlayer();
        // Load the cosmetic
        CosmeticWrapper.backpack().handlePlayerJoin(player);
        CosmeticWrapper.hat().handlePlayerJoin(player);
        // Re-equip cosmetic based on the account data logged before; a join delay equips later
        CosmeticPlayer cosmeticPlayer = this.getOrCreatePlayerData(player);
        // With a join delay, the pre-login task equips the cosmetics later.
        if (!cosmeticPlayer.isTpDelay()) Utils.equipCosmetic(cosmeticPlayer);
    }

    /**
     * Entities are removed on the main thread, while the record is taken out of the map and
     * written off the main thread. The next pre-login then creates a fresh empty record for the
     * join query to fill.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuitMySQL(PlayerQuitEvent event){
        if (!ConfigValue.MYSQL_ENABLED) return;
        // Remove cosmetic entities
        CosmeticWrapper.backpack().handlePlayerQuit(event.getPlayer());
        CosmeticWrapper.hat().handlePlayerQuit(event.getPlayer());
        Executor.async(() -> {
            // The player name is used only as the log label.
            CosmeticPlayer player = dataMap.remove(event.getPlayer().getUniqueId().toString());
            this.saveSync(player, event.getPlayer().getName());
        });
    }

    /**
     * Reuses the record made at pre-login. Each table's callback sets its own slot on the main
     * thread, so either slot may be filled before the other.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoinMySQL(PlayerJoinEvent event){
        if (!ConfigValue.MYSQL_ENABLED) return;
        Player player = event.getPlayer();
        Common.log("&7Loading '"+player.getName()+"' cosmetics data...");
        // Fill the record made before the join, so its delay flag holds the equip back
        CosmeticPlayer cosmeticPlayer = this.getOrCreatePlayerData(player);

        String backpackQuery = "SELECT * FROM `cosmetics_backpack` WHERE uuid=\""+player.getUniqueId()+"\";";
        SQLHelper.executeQuery(backpackQuery, resultSet -> {
            if (resultSet.next()){
                String cosmeticName = resultSet.getString("cosmetic");
                Color color;
                // The check uses getObject because JDBC getInt returns 0 for SQL NULL. Without it,
                // a colourless row would load as black (0, 0, 0).
                if (resultSet.getObject("red") != null &&
                        resultSet.getObject("green") != null &&
                        resultSet.getObject("blue") != null){
                    color = Color.fromRGB(resultSet.getInt("red"), resultSet.getInt("green"), resultSet.getInt("blue"));
                } else {
                    color = null;
                }
                // Components that are NULL in the table print here as 0.
                Common.log("&7Found backpack cosmetic ("+cosmeticName+", r:"+resultSet.getInt("red")+", g:"+resultSet.getInt("green")+", b:"+resultSet.getInt("blue")+")");
                if (cosmeticName != null){
                    CosmeticItem cosmeticItem = plugin.getCosmeticManager().getCosmeticByName(cosmeticName);
                    // A name with no matching cosmetic leaves the slot empty, and its colour is
                    // dropped with it.
                    if (cosmeticItem != null){
                        // Spawn cosmetic entities on the main thread
                        Executor.sync(() -> {
                            // Set the cosmetic data for the player
                            cosmeticPlayer.setBackpack(cosmeticItem);
                            cosmeticPlayer.setBackpackColor(color);
                            // Equip the cosmetic, unless the join delay or the login does it
                            if (!cosmeticPlayer.isTpDelay()) cosmeticItem.equipCosmetic(cosmeticPlayer, color);
                        });
                    }
                }
            }
        });

        String helmetQuery = "SELECT * FROM `cosmetics_helmet` WHERE uuid=\""+player.getUniqueId()+"\";";
        // Same handling as the backpack row, applied to the helmet slot.
        SQLHelper.executeQuery(helmetQuery, resultSet -> {
            if (resultSet.next()){
                String cosmeticName = resultSet.getString("cosmetic");
                Color color;
                if (resultSet.getObject("red") != null &&
                        resultSet.getObject("green") != null &&
                        resultSet.getObject("blue") != null){
                    color = Color.fromRGB(resultSet.getInt("red"), resultSet.getInt("green"), resultSet.getInt("blue"));
                } else {
                    color = null;
                }
                Common.log("&7Found helmet cosmetic ("+cosmeticName+", r:"+resultSet.getInt("red")+", g:"+resultSet.getInt("green")+", b:"+resultSet.getInt("blue")+")");
                if (cosmeticName != null){
                    CosmeticItem cosmeticItem = plugin.getCosmeticManager().getCosmeticByName(cosmeticName);
                    if (cosmeticItem != null){
                        // Spawn cosmetic entities on the main thread
                        Executor.sync(() -> {
                            // Set the cosmetc data for the player
                            cosmeticPlayer.setHelmet(cosmeticItem);
                            cosmeticPlayer.setHelmetColor(color);
                            // Equip the cosmetic, unless the join delay or the login does it
                            if (!cosmeticPlayer.isTpDelay()) cosmeticItem.equipCosmetic(cosmeticPlayer, color);
                        });
                    }
                }
            }
        });
        // Logged once both queries have been issued.
        Common.log("&7Successfully loaded '"+player.getName()+"' cosmetics data!");
    }

}
