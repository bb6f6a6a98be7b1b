// Stand-in for CraftBukkit's world: a name, the block types set in it, and the entities standing in it.
package org.bukkit.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class HostWorld implements World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    public HostWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Location getSpawnLocation() {
        // Always 0.5, 64, 0.5 in this stub; in Bukkit the spawn comes from the world's data and
        // can be moved with setSpawnLocation.
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new HostBlock(x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> entities = ((HostServer) Bukkit.getServer()).getEntities();
        entities.removeIf(entity -> entity.getWorld() != this);
        return entities;
    }

    /** Entities whose position lies within x, y, z of the location on each axis. */
    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : getEntities()) {
            Location at = entity.getLocation();
            // Only each entity's position is tested against the box here; Bukkit tests whether the
            // entity's bounding box overlaps the box, so an entity whose position lies just
            // outside can still count there.
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }

    private final class HostBlock implements Block {
        private final int x;
        private final int y;
        private final int z;

        HostBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
        }

        @Override
        public void setType(Material type) {
            if (type.isAir()) {
                blocks.remove(List.of(x, y, z));
            } else {
                blocks.put(List.of(x, y, z), type);
            }
        }

        @Override
        public World getWorld() {
            return HostWorld.this;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public Location getLocation() {
            return new Location(HostWorld.this, x, y, z);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof HostBlock b && b.getWorld() == getWorld() && b.x == x && b.y == y && b.z == z;
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, x, y, z);
        }

        @Override
        public String toString() {
            return "CraftBlock{pos=" + x + "," + y + "," + z + ",type=" + getType() + "}";
        }
    }
}
