/*
 * Runs the wardrobe. A player entering sees a title, is moved to the exit location and then lifted
 * to y=1000 while a model is spawned from the configured locations. On leaving, the model's
 * backpack and helmet are applied to the player. Sessions live in a map keyed by player UUID:
 * enterWardrobe adds one and exitWardrobe removes one. init and save persist the three locations
 * and the session UUIDs in the DATA config, so open sessions come back after a restart. Each step
 * runs as a delayed sync task timed in ticks from the configured title fade-in.
 */
package com.prisarel.cosmetics.wardrobe;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.api.cosmetics.CosmeticType;
import com.prisarel.cosmetics.api.nms.wardrobe.Model;
import com.prisarel.cosmetics.api.nms.wardrobe.utils.WardrobeLocation;
import com.prisarel.cosmetics.configs.ConfigManager;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.utils.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.aglerr.mclibs.libs.Common;
import me.aglerr.mclibs.libs.CustomConfig;
import me.aglerr.mclibs.libs.Executor;
import me.aglerr.mclibs.xseries.messages.Titles;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

public class WardrobeManager {

    /**
     * This is used only to fetch per-player cosmetic data from the data manager.
     */
    private final CosmeticPlugin plugin;

    // Locations
    private final WardrobeLocation wardrobeLocation = new WardrobeLocation();

    // Session
    private final Map<UUID, WardrobeSession> sessionMap = new HashMap<>();

    public WardrobeManager(CosmeticPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns null when the player has no open session.
     */
    @Nullable
    public WardrobeSession getSession(Player player){
        return this.sessionMap.get(player.getUniqueId());
    }

    /**
     * Returns the map's live values view, so it reflects later additions and removals, and
     * removing through it drops sessions.
     */
    public Collection<WardrobeSession> getSessions(){
        return this.sessionMap.values();
    }

    public boolean hasSession(Player player){
        return this.sessionMap.containsKey(player.getUniqueId());
    }

    /**
     * Must run before any entry, because a location missing from the config stays null and
     * isWardrobeReady then refuses every player.
     */
    public void init(){
        FileConfiguration config = ConfigManager.DATA.getConfig();
        final long start = System.currentTimeMillis();

        Common.log("&7Starting to load all wardrobe-related data...");
        // An unset path yields null, which is logged as "location not set".
        Location enterLocation = config.getLocation("wardrobe.enterLocation");
        this.wardrobeLocation.enterLocation(enterLocation);
        Common.log("&7Loaded enter location (" + locationToString(enterLocation) + ")");

        Location exitLocation = config.getLocation("wardrobe.exitLocation");
        this.wardrobeLocation.exitLocation(exitLocation);
        Common.log("&7Loaded exit location (" + locationToString(exitLocation) + ")");

        Location modelLocation = config.getLocation("wardrobe.modelLocation");
        this.wardrobeLocation.modelLocation(modelLocation);
        Common.log("&7Loaded model location (" + locationToString(modelLocation) + ")");

        // Each stored string must parse as a UUID. A malformed entry makes UUID.fromString throw
        // and aborts the rest of init.
        List<UUID> sessions = config.getStringList("wardrobe-sessions").stream()
                .map(UUID::fromString)
                .collect(Collectors.toList());
        // Sessions
        Common.log("&7Loaded all wardrobe sessions data...");
        for (UUID uuid : sessions) {
            // The original game mode is not persisted, so restored sessions fall back to SURVIVAL.
            // Duplicate UUIDs collapse into one entry, and each constructed session starts its own
            // time-limit task when the limit is above zero.
            this.sessionMap.put(uuid, new WardrobeSession(uuid, this, GameMode.SURVIVAL));
            Common.log("&7Successfully restored " + uuid.toString() + " wardrobe session!");
        }

        // Elapsed wall-clock milliseconds, used only for the log line.
        final long finish = System.currentTimeMillis() - start;
        Common.log("&7Successfully loaded all wardrobe-related data (took " + finish + "ms)");
    }

    public void save(){
        CustomConfig data = ConfigManager.DATA;
        FileConfiguration config = data.getConfig();
        final long start = System.currentTimeMillis();

        Common.log("&7Starting to save all wardrobe-related data...");
        // Setting a null location removes that key, so an unset location stays unset after a
        // reload.
        config.set("wardrobe.enterLocation", this.wardrobeLocation.enterLocation());
        Common.log("&7Saving enter location (" + locationToString(this.wardrobeLocation.enterLocation()) + ")");
        config.set("wardrobe.exitLocation", this.wardrobeLocation.exitLocation());
        Common.log("&7Saving exit location (" + locationToString(this.wardrobeLocation.exitLocation()) + ")");
        config.set("wardrobe.modelLocation", this.wardrobeLocation.modelLocation());
        Common.log("&7Saving model location (" + locationToString(this.wardrobeLocation.modelLocation()) + ")");

        List<String> sessions = this.sessionMap.keySet().stream()
                .map(UUID::toString)
                .collect(Collectors.toList());

        // This replaces the whole stored list, so sessions that were closed since the last save
        // disappear from the file.
        config.set("wardrobe-sessions", sessions);
        for (String session : sessions) {
            Common.log("&7Saving wardrobe session (" + session + ")");
        }

        // Until this call, the changes exist only in the in-memory configuration.
        data.saveConfig();
        final long finish = System.currentTimeMillis() - start;
        Common.log("&7Successfully saved all wardrobe-related data (took " + finish + "ms)");
    }

    public void enterWardrobe(Player player){
        // All three locations must be set; otherwise the player only gets an error message.
        if(!this.isWardrobeReady()){
            Common.sendMessage(player, "&cWardrobe still not available, please contact an administrator!");
            return;
        }
        // On re-entry, the old session first unhides everyone it hid and is then dropped, so at
        // most one session per UUID exists.
        WardrobeSession previousSession = this.sessionMap.get(player.getUniqueId());
        if(previousSession != null){
            previousSession.showAllPlayers();
            this.sessionMap.remove(player.getUniqueId());
        }
        // Game mode is captured now so exitWardrobe can restore it. On re-entry the player is a
        // spectator in the wardrobe, so the old session's game mode is kept.
        GameMode gameMode = previousSession != null ? previousSession.getPreviousGameMode() : player.getGameMode();
        // Constructing the session starts its time-limit task right away when a limit is
        // configured.
        this.sessionMap.put(player.getUniqueId(), new WardrobeSession(player.getUniqueId(), this, gameMode));

        // The data object is captured by the delayed task below, so its backpack and helmet are
        // read when that task runs, not now.
        CosmeticPlayer cosmeticPlayer = this.plugin.getDataManager().getOrCreatePlayerData(player);
        // send title
        this.sendTitle(player);
        // Teleport player to the exit location
        Executor.syncLater(ConfigValue.WARDROBE_FADE_IN, () -> {
            // The teleport lands exactly when the title's fade-in finishes.
            player.teleport(this.wardrobeLocation.exitLocation());
        });

        // For example, with a fade-in of 20 ticks the teleport runs at tick 20, the model at tick
        // 22, and the chat and sound step at 20 + stay + 2.
        long delay = ConfigValue.WARDROBE_FADE_IN + 2L;
        Executor.syncLater(delay, () -> {
            // A player who left the wardrobe before this runs is not put back in it; one who quit
            // keeps the session, and the next join puts them back.
            if(!this.hasSession(player) || !player.isOnline()) return;
            // put some bossbar
            this.showBossbars(player, true);

            // Move the player high above the current location
            Location limbo = player.getLocation().clone();
            // Only Y changes; world, X, Z, yaw and pitch stay where the exit teleport left the
            // player.
            limbo.setY(1000.0);
            player.teleport(limbo);
            // Spawn the model
            CosmeticWrapper.wardrobe().spawnModel(player, this.wardrobeLocation);
            // The model starts out wearing only what the player currently has on, each slot
            // checked separately.
            if(cosmeticPlayer.getBackpack() != null)
                CosmeticWrapper.wardrobe().equipBackpack(player, cosmeticPlayer.getBackpack(), cosmeticPlayer.getBackpackColor());
            if(cosmeticPlayer.getHelmet() != null)
                CosmeticWrapper.wardrobe().equipHelmet(player, cosmeticPlayer.getHelmet(), cosmeticPlayer.getHelmetColor());
            // This is non-null, because the same tick already passed the hasSession check above.
            WardrobeSession session = this.sessionMap.get(player.getUniqueId());
            // Only players online at this moment are hidden; anyone joining later stays visible.
            session.hideAllPlayers();
        });

        // This final step does not check session or online state the way the tick-22 step does.
        long stayDelay = ConfigValue.WARDROBE_FADE_IN + ConfigValue.WARDROBE_STAY + 2L;
        Executor.syncLater(stayDelay, () -> {
            if(ConfigValue.WARDROBE_CLEAR_CHAT) Utils.clearChat(player);
            if(ConfigValue.WARDROBE_ENTER_ENABLED) Utils.playSound(player, ConfigValue.WARDROBE_ENTER_SOUND, ConfigValue.WARDROBE_ENTER_VOLUME, ConfigValue.WARDROBE_ENTER_PITCH);
            Common.sendMessage(player, ConfigValue.WARDROBE_ON_ENTER);
        });
    }

    /**
     * The caller must make sure the player has a session, because the removed session is used
     * without a null check.
     */
    public void exitWardrobe(Player player){
        CosmeticPlayer cosmeticPlayer = this.plugin.getDataManager().getOrCreatePlayerData(player);
        // The model is fetched before destroy so its chosen cosmetics and colours can still be
        // applied afterwards.
        Model model = CosmeticWrapper.wardrobe().getModel(player);

        this.sendTitle(player);
        this.showBossbars(player, false);
        // Removing the session now makes a pending entry step see no session and skip building the
        // model.
        WardrobeSession wardrobeSession = this.sessionMap.remove(player.getUniqueId());
        wardrobeSession.showAllPlayers();
        // Cancelling stops the time limiter from acting on a session that no longer exists.
        wardrobeSession.getTask().cancel();
        CosmeticWrapper.wardrobe().destroy(player);
        Executor.syncLater(2L + ConfigValue.WARDROBE_FADE_IN, () -> {
            if(ConfigValue.WARDROBE_LEAVE_ENABLED) Utils.playSound(player, ConfigValue.WARDROBE_LEAVE_SOUND, ConfigValue.WARDROBE_LEAVE_VOLUME, ConfigValue.WARDROBE_LEAVE_PITCH);
            // equip the cosmetics
            this.equipCosmetic(cosmeticPlayer, CosmeticType.BACKPACK, model.getBackpack(), model.getBackpackColor());
            this.equipCosmetic(cosmeticPlayer, CosmeticType.HELMET, model.getHelmet(), model.getHelmetColor());
            this.sendExitMessage(model, player);
            // Five ticks of invisibility at amplifier 1 cover the moment the game mode switches
            // back.
            player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 5, 1));
            // Restores the game mode captured at entry, or SURVIVAL for a session restored by
            // init.
            player.setGameMode(wardrobeSession.getPreviousGameMode());
        });
    }

    /**
     * Sends the completed message only when each slot is empty or permitted. This mirrors
     * equipCosmetic, which silently skips items the player lacks permission for.
     */
    private void sendExitMessage(Model model, Player player){
        CosmeticItem backpack = model.getBackpack();
        CosmeticItem helmet = model.getHelmet();
        boolean backpackPermission = false, helmetPermission = false;
        if(backpack == null || player.hasPermission(backpack.getPermission())) backpackPermission = true;
        if(helmet == null || player.hasPermission(helmet.getPermission())) helmetPermission = true;

        if(backpackPermission && helmetPermission){
            Common.sendMessage(player, ConfigValue.WARDROBE_EXIT_COMPLETED);
        } else {
            Common.sendMessage(player, ConfigValue.WARDROBE_EXIT_NO_PERMISSION);
        }
    }

    private void equipCosmetic(CosmeticPlayer cosmeticPlayer, CosmeticType cosmeticType, CosmeticItem cosmeticItem, Color color) {
        // if null, then remove the cosmetic
        if(cosmeticItem == null){
            Utils.unequipCosmeticsByType(cosmeticPlayer, cosmeticType, false);
            return;
        }
        // else equip the cosmetic
        if (cosmeticPlayer.getPlayer().hasPermission(cosmeticItem.getPermission())) {
            cosmeticItem.equipCosmetic(cosmeticPlayer, color);
        }
    }

    /**
     * Adds the player to every configured boss bar, or removes them from each one when toggleOn is
     * false.
     */
    private void showBossbars(Player player, boolean toggleOn){
        ConfigValue.WARDROBE_BOSSBARS.forEach(bossBar -> {
            if(toggleOn){
                bossBar.addPlayer(player);
            } else {
                bossBar.removePlayer(player);
            }
        });
    }

    /**
     * The title uses the same fade-in value that the delayed tasks count from, so the teleports
     * line up with the title timing.
     */
    private void sendTitle(Player player){
        Titles.sendTitle(player,
                ConfigValue.WARDROBE_FADE_IN, ConfigValue.WARDROBE_STAY, ConfigValue.WARDROBE_FADE_OUT,
                Common.tryParsePAPI(player, ConfigValue.WARDROBE_TITLE), Common.tryParsePAPI(player, ConfigValue.WARDROBE_SUBTITLE)
        );
    }

    private boolean isWardrobeReady(){
        return this.wardrobeLocation.enterLocation() != null && this.wardrobeLocation.exitLocation() != null && this.wardrobeLocation.modelLocation() != null;
    }

    public WardrobeLocation getWardrobeLocation() {
        return wardrobeLocation;
    }

    /**
     * For example, a location yields "world, 10.5, 64.0, -3.0, 90.0, 0.0", in the order world
     * name, X, Y, Z, yaw, pitch.
     */
    private String locationToString(Location location){
        if(location == null){
            return "location not set";
        }
        return String.join(", ", Arrays.asList(location.getWorld().getName(), location.getX() + "", location.getY() + "", location.getZ() + "", location.getYaw() + "", location.getPitch() + ""));
    }
}
