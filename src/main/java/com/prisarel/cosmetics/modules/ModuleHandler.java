/*
 * Collects the optional modules and drives their lifecycle: registerAll adds each module whose
 * required plugin is present, then registers listeners and calls load only for enabled ones.
 * onEnable and onDisable forward to every module in the list, including ones registerAll skipped
 * as disabled.
 */
package com.prisarel.cosmetics.modules;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.modules.implementation.CitizensModule;

import java.util.ArrayList;
import java.util.List;

import me.aglerr.mclibs.libs.Common;
import me.aglerr.mclibs.libs.CustomConfig;

import org.bukkit.Bukkit;

public class ModuleHandler {

    private final List<CosmeticModule> moduleList = new ArrayList<>();
    private final CosmeticPlugin plugin;

    public ModuleHandler(CosmeticPlugin plugin){
        this.plugin = plugin;
    }

    public void onEnable(){
        this.moduleList.forEach(CosmeticModule::onEnable);
    }

    public void onDisable(){
        this.moduleList.forEach(CosmeticModule::onDisable);
    }

    /**
     * Calling this again appends another Citizens module and registers its listeners a second
     * time.
     */
    public void registerAll(){
        // Load modules here
        this.citizens();

        for(CosmeticModule module : this.moduleList){
            if (!module.isEnabled()){
                Common.log("&cFailed, this module is not enabled!");
                continue;
            }
            if (module.isListener()){
                Bukkit.getPluginManager().registerEvents(module, this.plugin);
            }

            module.load();
        }
    }

    public void citizens(){
        Common.log("&7Trying to register Citizens module...");
        boolean isCitizensExist = Bukkit.getPluginManager().getPlugin("Citizens") != null;
        // Check if this plugin isn't exist
        if (!isCitizensExist){
            Common.log("&cFailed, citizens plugin is not exist!");
            return;
        }
        // Only reached when a plugin named Citizens is loaded, so this handler never builds the
        // module without it.
        CustomConfig customConfig = new CustomConfig("citizens.yml", "modules");
        this.moduleList.add(new CitizensModule(customConfig));
    }

}
