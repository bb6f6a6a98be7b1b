/*
 * Chooses the server-version-specific backpack, hat and wardrobe implementations at runtime and
 * keeps them in static fields for the whole plugin. init reads the version from the server's
 * package name, lowercases it and loads each class by reflection. init must run before any
 * accessor is used. If loading fails, the plugin is disabled and any field not yet loaded stays
 * null.
 */
package com.prisarel.cosmetics;

import com.prisarel.cosmetics.api.nms.NMSCosmetic;
import com.prisarel.cosmetics.api.nms.wardrobe.Wardrobe;

import me.aglerr.mclibs.libs.Common;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class CosmeticWrapper {
	
	private static NMSCosmetic backpack;
	private static NMSCosmetic hat;
	private static Wardrobe wardrobe;

	public static void init(JavaPlugin plugin){
		// For example, "org.bukkit.craftbukkit.v1_16_R3" splits to "v1_16_R3" at index 3.
		// Lowercased, it loads com.prisarel.cosmetics.v1_16_r3.BackpackImpl.
		String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
		
		Common.log(
				"&7Found version " + version + "!", 
				"&7- Loading BackpackCosmetic " + version, 
				"&7- Loading HelmetCosmetic " + version, 
				"&7- Loading Wardrobe " + version);
		
		// Loading stops at the first exception, so classes after a failed one are not loaded.
		try {
			loadBackpack(version);
			loadHelmet(version);
			loadWardrobe(version);
		}catch(Exception ex){
			Common.log(
					"",
					"&cError while trying to load desired classes",
					"&cVersion " + version + " might not be supported!",
					""
					);
			ex.printStackTrace();
			Bukkit.getPluginManager().disablePlugin(plugin);
		}
		
	}
	
	protected static void loadBackpack(String version) throws Exception {
		backpack = loadNMSClass("BackpackImpl", version.toLowerCase());
	}
	
	protected static void loadHelmet(String version) throws Exception{
		hat = loadNMSClass("HelmetImpl", version.toLowerCase());
	}
	
	protected static void loadWardrobe(String version) throws Exception{
		wardrobe = loadNMSClass("WardrobeImpl", version.toLowerCase());
	}

	public static NMSCosmetic backpack(){
		return backpack;
	}
	
	public static NMSCosmetic hat(){
		return hat;
	}
	
	public static Wardrobe wardrobe(){
		return wardrobe;
	}
	
	@SuppressWarnings("unchecked")
	private static <T> T loadNMSClass(String className, String version) throws Exception {
		// newInstance needs a no-argument constructor; because T is erased, a class of the wrong
		// type fails only when the result is assigned in a load method, and init's catch handles
		// that too.
		return (T) Class.forName(String.format("com.prisarel.cosmetics.%s.%s", version, className)).newInstance();
	}

}
