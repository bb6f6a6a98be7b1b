/*
 * Starts, reloads and stops the cosmetics plugin. onEnable runs in a fixed order: it detects
 * optional plugins, checks server compatibility, loads the version-specific cosmetic classes, then
 * configs, then cosmetic, paint, player and GUI data. After that it registers commands and
 * listeners, publishes the static API, starts modules and the per-tick task, and requests an
 * update check. ConfigValue must be filled before anything that reads it, including command
 * registration. reloadAllThings strips worn cosmetics, repeats the config and data loading, then
 * re-equips online players. onDisable saves data and strips cosmetics, but only when a start
 * completed far enough to set the API.
 */
package com.prisarel.cosmetics;

import com.prisarel.cosmetics.api.CosmeticAPI;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.configs.ConfigManager;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.cosmetics.managers.CosmeticManager;
import com.prisarel.cosmetics.cosmetics.managers.DataManager;
import com.prisarel.cosmetics.inventory.InventoryManager;
import com.prisarel.cosmetics.inventory.colorselection.ConfigColor;
import com.prisarel.cosmetics.inventory.colorselection.paintbuttons.PaintManager;
import org.bstats.bukkit.Metrics;
import com.prisarel.cosmetics.modules.ModuleHandler;
import com.prisarel.cosmetics.subcommands.EquipCommand;
import com.prisarel.cosmetics.subcommands.HelpCommand;
import com.prisarel.cosmetics.subcommands.OpenCommand;
import com.prisarel.cosmetics.subcommands.ReloadCommand;
import com.prisarel.cosmetics.subcommands.UnequipCommand;
import com.prisarel.cosmetics.subcommands.WardrobeCommand;
import com.prisarel.cosmetics.subcommands.WardrobeSetupCommand;
import com.prisarel.cosmetics.utils.Utils;
import com.prisarel.cosmetics.utils.armorevents.ArmorListener;
import com.prisarel.cosmetics.utils.armorevents.DispenserArmorListener;
import com.prisarel.cosmetics.wardrobe.WardrobeManager;
import com.prisarel.cosmetics.wardrobe.listeners.WardrobeAuthMeListener;
import com.prisarel.cosmetics.wardrobe.listeners.WardrobeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.aglerr.mclibs.MCLibs;
import me.aglerr.mclibs.commands.SpigotCommand;
import me.aglerr.mclibs.libs.Common;
import me.aglerr.mclibs.libs.ConfigUpdater;
import me.aglerr.mclibs.libs.UpdateChecker;
import me.aglerr.mclibs.mysql.SQLHelper;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CosmeticPlugin extends JavaPlugin {
	
	/*
	 * Managers section
	 */
	
	private final DataManager dataManager = new DataManager(this);
	/**
	 * Every manager is built during field initialisation, when the server constructs the plugin
	 * and before onEnable, so these constructors run before any config has been loaded.
	 */
	private final CosmeticManager cosmeticManager = new CosmeticManager(this);
	private final InventoryManager inventoryManager = new InventoryManager(this);
	private final PaintManager paintManager = new PaintManager();
	private final WardrobeManager wardrobeManager = new WardrobeManager(this);
	
	/**
	 * Modules are registered after the API is set, and get their enable hook only after the tick
	 * task and update check have started.
	 */
	private final ModuleHandler moduleHandler = new ModuleHandler(this);
	
	/**
	 * Passed once to Metrics in onEnable.
	 */
	private static final int BSTATS_ID = 12143;
	/**
	 * Passed to UpdateChecker.init as the resource identifier for the version lookup.
	 */
	private static final int SPIGOT_PLUGIN_ID = 95103;
	
	// AuthMeReloaded Support
	public static boolean AUTH_ME_ENABLED = false;
	
	/**
	 * Both flags are static so other classes can read them without the plugin instance; they are
	 * set at the very start of onEnable, before anything reads them.
	 */
	public static boolean PLACEHOLDER_API_ENABLED = false;
	
	/**
	 * Stays null until onEnable reaches the API registration, and stays null for good if the
	 * version check aborts enable. onDisable clears it again.
	 */
	private static CosmeticAPI api;

	@Override
	public void onEnable() {

		// getPlugin only tells whether a plugin with that name is loaded, so the flags reflect
		// presence at this plugin's enable time.
		AUTH_ME_ENABLED = (Bukkit.getPluginManager().getPlugin("AuthMe") != null);
		PLACEHOLDER_API_ENABLED = (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null);

		// The library and the log prefix are set up first so the incompatibility message below is
		// already prefixed.
		MCLibs.init(this);
		Common.setPrefix("[PlayerCosmetics]");

		if(!Utils.isCompatible()){
			Common.log("&cIncompatible version! This plugin requires server version 1.16+",
					"Disabling the plugin...");
			// disablePlugin calls onDisable at once; api is still null there, so onDisable returns
			// without saving or unequipping.
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}

		// Must run before anything calls CosmeticWrapper.backpack(), hat() or wardrobe(), such as
		// the tick task, reloads and onDisable.
		CosmeticWrapper.init(this);
		// A failed init has disabled the plugin; like the check above, enable stops here.
		if(!this.isEnabled()) return;
		ConfigManager.init();
		// Bundled defaults are merged into the files on disk before ConfigValue.init reads them,
		// so options missing from an older file are filled in.
		this.updateConfig();
		ConfigValue.init(this);

		wardrobeManager.init();
		ConfigColor.init();
		
		// A failed conversion is only logged; enable goes on and load reads whatever files are
		// present.
		try {
			cosmeticManager.convertOldConfig();
		} catch (IOException e) {
			Common.log("&cFailed to convert old config to the new ones!");
			e.printStackTrace();
		}

		// Cosmetics load before player data; reloadAllThings keeps the same order, loading items
		// before dataManager.reloadCosmetics.
		cosmeticManager.load();
		paintManager.loadCategories();
		dataManager.load();
		inventoryManager.loadGUIItems();
		
		// Command aliases are read from ConfigValue once, here, while the messages inside the
		// lambdas are read on each use and so follow a reload.
		this.registerCommands();
		this.registerListeners();
		
		// Start bstats
		new Metrics(this, BSTATS_ID);
		
		// Register the API
		api = new CosmeticAPI(this);
		
		// Load module
		this.moduleHandler.registerAll();

		// Runs every tick for each online player, so it needs the data manager loaded and the
		// wrapper classes present.
		new CosmeticTask(this.dataManager).startTask();

		this.updateCheck();

		this.moduleHandler.onEnable();
		
		Utils.log(
				"----------------------------------------------------------------",
				"* PlayerCosmetics Plugin Loaded",
				"* You are using version " + this.getDescription().getVersion(),
				" ",
				"Plugin and ResourcePack created by Orbit Works",
				"Discord: http://discord.plugin-team.example",
				"----------------------------------------------------------------"
				);
		
	}

	@Override
	public void onDisable() {
		// A refused start loaded nothing, so there is nothing to save or unequip.
		if(api == null) return;
		// Save data when server disabling
		this.dataManager.save();
		// Data and wardrobe are saved before the MySQL connection closes.
		this.wardrobeManager.save();
		// Close the mySQL connection
		if(ConfigValue.MYSQL_ENABLED)
			SQLHelper.close();
		// Unequip cosmetic that currently equipped
		Bukkit.getOnlinePlayers().forEach(player -> {
			// Worn cosmetics are stripped from online players so none remain on them once the
			// plugin is gone.
			CosmeticWrapper.backpack().unEquip(player, null);
			CosmeticWrapper.hat().unEquip(player, null);
		});

		this.moduleHandler.onDisable();
		// Clearing the API makes getAPI return null after shutdown and makes a repeated onDisable
		// return early.
		api = null;
	}
	
	/**
	 * Reload all plugin configs
	 */
	public void reloadAllThings(){

		// Unequip all the cosmetic
		Bukkit.getOnlinePlayers().forEach(onlinePlayer -> {
			// Cosmetics built from the old config are taken off before their items are cleared and
			// reloaded.
			CosmeticWrapper.backpack().unEquip(onlinePlayer, null);
			CosmeticWrapper.hat().unEquip(onlinePlayer, null);
		});

		// Reload the configs
		ConfigManager.CONFIG.reloadConfig();
		ConfigManager.DATA.reloadConfig();
		ConfigManager.WARDROBE.reloadConfig();
		ConfigManager.COLORS_GUI.reloadConfig();
		// Reload values
		ConfigValue.init(this);
		ConfigColor.init();
		// Executes cosmetic manager method
		this.cosmeticManager.clearCosmeticItems();
		this.cosmeticManager.load();

		// Reload the paint categories too
		this.paintManager.loadCategories();

		// Reload GUI items
		this.inventoryManager.reloadGUIItems();
		
		// Listeners see configs, items, paint categories and GUI items already reloaded, but
		// players not yet re-equipped.
		EventCaller.callReloadEvent();
		
		// Point every stored record, offline players' too, at the freshly loaded items
		this.dataManager.reloadCosmetics();
		// Execute equip method after reload
		for(Player player : Bukkit.getOnlinePlayers()) {
			// A player without a record gets one created here, so every online player is
			// re-equipped from current data.
			CosmeticPlayer cosmeticPlayer = this.dataManager.getOrCreatePlayerData(player);

			Utils.equipCosmetic(cosmeticPlayer);
		}
		
	}

	/**
	 * Update your configuration files courtesy of ConfigUpdater.
	 *
	 * @see ConfigUpdater#update(Plugin plugin, String resourceName, File toUpdate, List ignoredSections)
	 */
	private void updateConfig() {
		// All three updates share one try, so an IOException on one file skips the files after it.
		try {
			File config = new File(this.getDataFolder(), "config.yml");
			// color-gui.yml lives in a colors subfolder, matching the resource path used below.
			File colorGUI = new File(this.getDataFolder() + "/colors", "color-gui.yml");
			File wardrobe = new File(this.getDataFolder(), "wardrobe.yml");

			// config.yml
			ConfigUpdater.update(this, "config.yml", config, new ArrayList<>());

			// color-gui.yml - Ignore the button, categories and colors sections
			ConfigUpdater.update(this, "colors/color-gui.yml", colorGUI, Arrays.asList("nextButton", "previousButton", "categories", "colors"));

			// wardrobe.yml
			ConfigUpdater.update(this, "wardrobe.yml", wardrobe, new ArrayList<>());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Register all commands in this plugin.
	 */
	private void registerCommands(){
		
		// Each lambda handles one case: no arguments, missing permission, or an unknown
		// subcommand; the subcommands follow in the list.
		new SpigotCommand(this, "cosmetics", ConfigValue.COMMAND_ALIASES, null,
				
				// onNoArgs
				sender -> {
					// The console has no inventory to open, so it gets the usage text instead.
					if(!(sender instanceof Player)){
						sender.sendMessage(Common.color("&cUsage: /cosmetics open (player) [page-name]"));
						return;
					}
					
					// The no-argument path checks playercosmetics.open itself before opening the
					// default page.
					if(!sender.hasPermission("playercosmetics.open")){
						sender.sendMessage(Common.color(ConfigValue.NO_PERMISSION.replace("{prefix}", ConfigValue.PREFIX)));
						return;
					}
					
					// Open menu with default page
					this.inventoryManager.openCosmeticInventory(((Player) sender), ConfigValue.DEFAULT_PAGE);
				},
				// onNoPermission
				sender -> sender.sendMessage(Common.color(ConfigValue.NO_PERMISSION.replace("{prefix}", ConfigValue.PREFIX))),
				// onNoSubcommand
				sender -> {
					for(String message : ConfigValue.HELP_MESSAGES)
						sender.sendMessage(Common.color(message));
				},
				
				new EquipCommand(),
				new HelpCommand(),
				new OpenCommand(),
				new ReloadCommand(),
				new UnequipCommand(),
				new WardrobeCommand(),
				new WardrobeSetupCommand()
				
				).register();
		
	}
	
	private void registerListeners(){
		
		PluginManager pm = Bukkit.getPluginManager();
		
		// Register ArmorEquip event here (For the player)
		pm.registerEvents(new ArmorListener(Collections.singletonList("")), this);
		// Register ArmorEquip event here (For dispenser)
		pm.registerEvents(new DispenserArmorListener(), this);
		// Register DataListener here
		pm.registerEvents(this.dataManager, this);
		// Register Wardrobe listener here
		pm.registerEvents(new WardrobeListener(this), this);
		// Register the authme listener here
		if(AUTH_ME_ENABLED) {
			// The AuthMe listener is registered only when AuthMe was found at enable time.
			pm.registerEvents(new WardrobeAuthMeListener(this.wardrobeManager), this);
		}
		
		// Listeners owned by the cosmetic manager are registered by the manager itself.
		this.cosmeticManager.registerListeners();
		
	}
	
	protected void updateCheck() {
		// The callback runs when the asynchronous check completes, after onEnable has returned.
		UpdateChecker.init(this, SPIGOT_PLUGIN_ID)
				.requestUpdateCheck().whenComplete((result, exception) -> {
					// An available update is reported first; otherwise the reason decides between
					// up to date, newer than released, or a warning.
					if (result.requiresUpdate()) {
						Common.log("&r----------------------------------------------------------------",
								String.format("&rAn update is available! PlayerCosmetics %s may be downloaded on SpigotMC", result.getNewestVersion()),
								String.format("&6* &cCurrent Version: %s", this.getDescription().getVersion()),
								String.format("&6* &aLatest Version: %s", result.getNewestVersion()),
								" ",
								"&rUpdate here: https://www.spigotmc.org/resources/95103/",
								"&r----------------------------------------------------------------"
						);
						return;
					}

					if (result.getReason() == UpdateChecker.UpdateReason.UP_TO_DATE) {
						Common.log(String.format("&aYour version of PlayerCosmetics (%s) is up to date!", result.getNewestVersion()));
					} else if (result.getReason() == UpdateChecker.UpdateReason.UNRELEASED_VERSION) {
						Common.log(
								"&r----------------------------------------------------------------",
								String.format("&eYour version of PlayerCosmetics (%s) is more recent than the", result.getNewestVersion()),
								"&eone publicly available. Are you on development build?",
								"&r----------------------------------------------------------------"
						);
					} else {
						this.getLogger().warning("Could not check for a new version of PlayerCosmetics. Reason: " + result.getReason());
					}
				});
	}
	
	/*
	 * API
	 */
	
	public static CosmeticAPI getAPI() {
		// Returns null until onEnable has reached registration, and again after onDisable.
		return api;
	}
	
	/*
	 * GETTER method
	 */
	
	public DataManager getDataManager() {
		return dataManager;
	}

	public CosmeticManager getCosmeticManager() {
		return cosmeticManager;
	}

	public InventoryManager getInventoryManager() {
		return inventoryManager;
	}

	public PaintManager getPaintManager() {
		return paintManager;
	}

	public WardrobeManager getWardrobeManager() {
		return wardrobeManager;
	}

}
