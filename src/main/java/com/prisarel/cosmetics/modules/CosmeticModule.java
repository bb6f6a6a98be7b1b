/*
 * Base for optional feature modules: each wraps one CustomConfig and reports whether it is enabled
 * and whether it listens for events, which ModuleHandler checks before registering and loading it.
 */
package com.prisarel.cosmetics.modules;

import me.aglerr.mclibs.libs.CustomConfig;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;

public abstract class CosmeticModule implements Listener {

    private final CustomConfig config;

    public CosmeticModule(CustomConfig config){
        this.config = config;
    }

    public CustomConfig getCustomConfig(){
        return this.config;
    }

    public FileConfiguration getConfig(){
        return this.config.getConfig();
    }

    public abstract boolean isEnabled();
    public abstract void load();
    public abstract void onEnable();
    public abstract void onDisable();
    public abstract boolean isListener();

}
