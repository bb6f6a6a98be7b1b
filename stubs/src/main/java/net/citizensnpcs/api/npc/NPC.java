// Stand-in for the Citizens plugin's NPC (a player-type entity that is not an online player).
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

import net.citizensnpcs.api.event.NPCDespawnEvent;
import net.citizensnpcs.api.event.NPCSpawnEvent;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.host.HostServer;

public class NPC {

    private final int id;
    private final String name;
    private final Map<Class<?>, Trait> traits = new HashMap<>();
    private Entity entity;

    NPC(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public boolean isSpawned() {
        return entity != null;
    }

    public Entity getEntity() {
        return entity;
    }

    public <T extends Trait> T getOrAddTrait(Class<T> type) {
        return type.cast(traits.computeIfAbsent(type, key -> {
            try {
                Trait trait = type.getDeclaredConstructor().newInstance();
                trait.linkToNPC(this);
                return trait;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create trait " + type.getName(), e);
            }
        }));
    }

    // Host side: creates the entity, reapplies the traits, then fires NPCSpawnEvent.
    public boolean spawn(Location location) {
        if (isSpawned()) return false;
        entity = ((HostServer) Bukkit.getServer()).createNpcPlayer(name, location);
        traits.values().forEach(Trait::onSpawn);
        Bukkit.getPluginManager().callEvent(new NPCSpawnEvent(this));
        return true;
    }

    // Host side: fires NPCDespawnEvent while the entity still exists, then removes it.
    public boolean despawn() {
        if (!isSpawned()) return false;
        Bukkit.getPluginManager().callEvent(new NPCDespawnEvent(this));
        entity.remove();
        entity = null;
        return true;
    }
}
