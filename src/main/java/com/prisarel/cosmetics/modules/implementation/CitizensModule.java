package com.prisarel.cosmetics.modules.implementation;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.api.CosmeticAPI;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.cosmetics.CosmeticType;
import com.prisarel.cosmetics.api.events.PluginReloadEvent;
import com.prisarel.cosmetics.modules.CosmeticModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.aglerr.mclibs.libs.Common;
import me.aglerr.mclibs.libs.CustomConfig;
import me.aglerr.mclibs.libs.Executor;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCDespawnEvent;
import net.citizensnpcs.api.event.NPCSpawnEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.trait.Equipment;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;

public class CitizensModule extends CosmeticModule {

    private final static String PREFIX = "&bCitizens Module &e- ";

    /**
     * Maps an NPC id to the cosmetics resolved for it from citizens.yml.
     */
    private final Map<Integer, List<CosmeticItem>> citizensMap = new HashMap<>();

    public CitizensModule(CustomConfig config) {
        super(config);
    }

    @Override
    public boolean isEnabled() {
        return this.getConfig().getBoolean("enabled");
    }

    @Override
    public void load() {
        // Clear the citizens map
        this.citizensMap.clear();
        // Get the api
        CosmeticAPI api = CosmeticPlugin.getAPI();
        // Load the file
        FileConfiguration config = this.getConfig();
        // If the npc list isn't exist
        if (!config.isConfigurationSection("npc")) return;
        // Get the npc list
        for (String key : config.getConfigurationSection("npc").getKeys(false)){
            // Convert to int
            int id = Integer.parseInt(key);
            List<CosmeticItem> cosmeticList = new ArrayList<>();
            List<String> cosmeticListInString = config.getStringList("npc." + key);
            for(String cosmeticName : cosmeticListInString){
                CosmeticItem cosmeticItem = api.getCosmeticByName(cosmeticName);
                // Names the API can't resolve are dropped silently, but the log below still prints
                // the raw list.
                if (cosmeticItem == null) continue;
                cosmeticList.add(cosmeticItem);
            }
            // An NPC whose cosmetics all failed to resolve still gets an empty entry, so spawn and
            // despawn events still act on it.
            this.citizensMap.put(id, cosmeticList);
            Common.log(PREFIX + "&7Loaded NPC id " + id + " with cosmetics " + cosmeticListInString);
        }
        Common.log(PREFIX + "&aSuccessfully loaded citizens module!");
    }

    @Override
    public void onEnable() {
        // The call is delayed, and equipCosmetics skips NPCs that aren't spawned yet. Those NPCs
        // get equipped later by onNPCSpawned.
        Executor.syncLater(20L, () -> {
            this.citizensMap.keySet().forEach(this::equipCosmetics);
        });
    }

    @Override
    public void onDisable() {
        this.destroyAll();
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onNPCSpawned(NPCSpawnEvent event){
        int id = event.getNPC().getId();
        // If the map doesn't contains the id
        if (!this.citizensMap.containsKey(id)) return;
        Common.log(PREFIX + "&aNPC (id " + id + ") just spawned, equipping cosmetics");
        Executor.syncLater(20L, () -> this.equipCosmetics(id));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onNPCDespawn(NPCDespawnEvent event){
        int id = event.getNPC().getId();
        // If the map doesn't contains the id
        if (!this.citizensMap.containsKey(id)) return;
        Common.log(PREFIX + "&cNPC (id " + id + ") just despawned, removing cosmetics");
        // Unlike equipping, removal runs at once rather than after a delay.
        this.destroy(id);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPluginReload(PluginReloadEvent event){
        // Order matters here: the NPCs of the old map are undressed, the file is reread, then
        // load rebuilds the map from it, and only after that are the new lists equipped.
        this.destroyAll();
        this.getCustomConfig().reloadConfig();
        this.load();
        Executor.syncLater(20L, () -> {
            this.citizensMap.keySet().forEach(this::equipCosmetics);
        });
    }

    private void equipCosmetics(int id){
        // A reload may have taken the id out of the map before this delayed call
        if (!this.citizensMap.containsKey(id)) return;
        NPC npc = CitizensAPI.getNPCRegistry().getById(id);
        // Catch null npc
        if (npc == null){
            Common.log(PREFIX + "&cTrying to equip cosmetics but there is no NPC with id " + id);
            return;
        }
        // If the npc isn't spawned yet
        if (!npc.isSpawned()){
            Common.log(PREFIX + "&cTrying to equip cosmetics but the NPC (id " + id + ") isn't spawned yet!");
            return;
        }
        // If the npc is valid and exist
        for (CosmeticItem cosmeticItem : this.citizensMap.get(id)){
            // Any backpack the NPC wears is removed before a new one is put on. When the list
            // holds several backpacks or helmets, the last one wins.
            if (cosmeticItem.getCosmeticType() == CosmeticType.BACKPACK){
                // Make sure to unequip the old cosmetic first
                if (CosmeticWrapper.backpack().isWearingCosmetic(npc.getEntity())){
                    CosmeticWrapper.backpack().unEquip(npc.getEntity(), null);
                }
                CosmeticWrapper.backpack().equip(npc.getEntity(), null, cosmeticItem, null);
            }
            if (cosmeticItem.getCosmeticType() == CosmeticType.HELMET){
                // Helmets go through the Citizens Equipment trait, not the backpack wrapper, so
                // Citizens keeps the item on the NPC.
                Equipment trait = npc.getOrAddTrait(Equipment.class);
                trait.set(Equipment.EquipmentSlot.HELMET, cosmeticItem.getCosmeticItem());
            }
        }
        Common.log(PREFIX + "&aSuccessfully equipped cosmetics to NPC id " + id);
    }

    private void destroy(int id){
        NPC npc = CitizensAPI.getNPCRegistry().getById(id);
        // If the npc isn't exist
        if (npc == null) {
            return;
        }
        // Unequip the cosmetic
        CosmeticWrapper.backpack().unEquip(npc.getEntity(), null);
        // Remove the equipment from citizens
        Equipment trait = npc.getOrAddTrait(Equipment.class);
        // This clears the helmet slot even when the helmet there was not put on by this module.
        trait.set(Equipment.EquipmentSlot.HELMET, null);
    }

    private void destroyAll(){
        // Only NPC ids listed in the map are affected.
        this.citizensMap.keySet().forEach(this::destroy);
    }

}
