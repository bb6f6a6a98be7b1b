// Stand-in for CraftBukkit's CraftPlayer: the host's player (each version's CraftPlayer extends it).
package org.bukkit.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandException;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityToggleSwimEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class HostPlayer implements Player {
    /** A title sent to the player. */
    public record Title(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
    }

    /** A sound played to the player. */
    public record SoundPlay(Location location, String sound, float volume, float pitch) {
    }

    private final HostServer server;
    private final String name;
    private final UUID uuid;
    private final int entityId = HostServer.nextEntityId();
    private Location location;
    private String displayName;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Title> titles = new ArrayList<>();
    private final List<SoundPlay> sounds = new ArrayList<>();
    private final List<Object> packets = new ArrayList<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<UUID, Set<Plugin>> hiddenPlayers = new HashMap<>();
    private final HostPlayerInventory inventory = new HostPlayerInventory(this);
    private final InventoryView craftingView;
    private InventoryView openView;
    private ItemStack cursor;
    private boolean sneaking;
    private boolean swimming;
    private boolean gliding;
    private boolean dead;

    public HostPlayer(HostServer server, String name, UUID uuid, World world) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.displayName = name;
        this.location = world.getSpawnLocation();
        this.craftingView = new HostInventoryView(this, new HostInventory(this, InventoryType.CRAFTING, 5, "Crafting"),
                inventory, "Crafting");
    }

    // ---- host side: what the player received, and what the player does ----

    /** Called by the connection stand-in for every packet sent to this player. */
    public void receivePacket(Object packet) {
        packets.add(packet);
    }

    public List<Object> getReceivedPackets() {
        return packets;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<Title> getTitles() {
        return titles;
    }

    public List<SoundPlay> getSounds() {
        return sounds;
    }

    /** Gives the player a permission node. */
    public void grant(String permission) {
        permissions.add(permission);
    }

    /** Puts the player at a location without any event (the player walked there). */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    /** The player starts or stops sneaking: PlayerToggleSneakEvent, applied unless cancelled. */
    public void sneak(boolean sneak) {
        if (fire(new PlayerToggleSneakEvent(this, sneak)).isCancelled()) {
            return;
        }
        sneaking = sneak;
    }

    /** A left click on a raw slot of the open view (the player's own crafting view when nothing is open). */
    public InventoryClickEvent click(int rawSlot) {
        return click(rawSlot, ClickType.LEFT);
    }

    /** A click as the client sends it: InventoryClickEvent, then the items move unless it was cancelled. */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        InventoryView view = getOpenInventory();
        ItemStack current = rawSlot < 0 ? null : view.getItem(rawSlot);
        InventoryAction action = actionFor(rawSlot, click, current);
        InventoryClickEvent event = fire(new InventoryClickEvent(view, view.getSlotType(rawSlot), rawSlot, click, action));
        if (!event.isCancelled() && view == getOpenInventory()) {
            apply(view, rawSlot, action);
        }
        return event;
    }

    private InventoryAction actionFor(int rawSlot, ClickType click, ItemStack current) {
        boolean hasCursor = cursor != null;
        if (rawSlot < 0) {
            return !hasCursor ? InventoryAction.NOTHING
                    : click.isRightClick() ? InventoryAction.DROP_ONE_CURSOR : InventoryAction.DROP_ALL_CURSOR;
        }
        if (click.isShiftClick()) {
            return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        }
        if (click != ClickType.LEFT && click != ClickType.RIGHT || !hasCursor && current == null) {
            return InventoryAction.NOTHING;
        }
        if (!hasCursor) {
            return click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
        }
        if (current == null || current.isSimilar(cursor)) {
            return click == ClickType.LEFT ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
        }
        return InventoryAction.SWAP_WITH_CURSOR;
    }

    private void apply(InventoryView view, int rawSlot, InventoryAction action) {
        ItemStack current = rawSlot < 0 ? null : view.getItem(rawSlot);
        switch (action) {
            case PICKUP_ALL -> {
                cursor = current;
                view.setItem(rawSlot, null);
            }
            case PICKUP_HALF -> {
                int half = (current.getAmount() + 1) / 2;
                cursor = current.clone();
                cursor.setAmount(half);
                current.setAmount(current.getAmount() - half);
                view.setItem(rawSlot, current);
            }
            case PLACE_ALL, PLACE_ONE -> {
                int moved = action == InventoryAction.PLACE_ALL ? cursor.getAmount() : 1;
                ItemStack placed = cursor.clone();
                placed.setAmount((current == null ? 0 : current.getAmount()) + moved);
                view.setItem(rawSlot, placed);
                cursor.setAmount(cursor.getAmount() - moved);
                cursor = cursor.getAmount() > 0 ? cursor : null;
            }
            case SWAP_WITH_CURSOR -> {
                view.setItem(rawSlot, cursor);
                cursor = current;
            }
            case DROP_ALL_CURSOR -> cursor = null;
            case DROP_ONE_CURSOR -> {
                cursor.setAmount(cursor.getAmount() - 1);
                cursor = cursor.getAmount() > 0 ? cursor : null;
            }
            case MOVE_TO_OTHER_INVENTORY -> moveToOtherInventory(view, rawSlot, current);
            default -> {
            }
        }
    }

    /** Shift-click: armour goes to its empty armour slot of the player's own view, else into the other inventory. */
    private void moveToOtherInventory(InventoryView view, int rawSlot, ItemStack current) {
        int armourSlot = armourSlot(current.getType());
        if (view == craftingView && armourSlot >= 0 && rawSlot >= 9 && inventory.getItem(armourSlot) == null) {
            inventory.setItem(armourSlot, current);
            view.setItem(rawSlot, null);
            return;
        }
        if (view == craftingView) {
            return;
        }
        Inventory target = rawSlot < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
        ItemStack left = target.addItem(current).get(0);
        view.setItem(rawSlot, left);
    }

    /** The player-inventory slot (36 boots .. 39 helmet) an item is worn in, or -1. */
    private static int armourSlot(Material type) {
        String n = type.name();
        if (n.endsWith("_HELMET") || n.endsWith("_HEAD") || n.endsWith("_SKULL") || type == Material.CARVED_PUMPKIN) {
            return 39;
        }
        if (n.endsWith("_CHESTPLATE") || type == Material.ELYTRA) {
            return 38;
        }
        return n.endsWith("_LEGGINGS") ? 37 : n.endsWith("_BOOTS") ? 36 : -1;
    }

    /** Potion effects wear off one tick at a time (called by HostServer.tick). */
    void tickEffects() {
        for (PotionEffect effect : List.copyOf(effects.values())) {
            if (effect.getDuration() <= 1) {
                effects.remove(effect.getType());
            } else {
                effects.put(effect.getType(), new PotionEffect(effect.getType(), effect.getDuration() - 1,
                        effect.getAmplifier(), effect.isAmbient(), effect.hasParticles()));
            }
        }
    }

    private <T extends Event> T fire(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    // ---- CommandSender ----

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    /** True for operators and for granted nodes. */
    @Override
    public boolean hasPermission(String name) {
        // Only op or a granted node counts; Bukkit's permissions also apply each registered
        // permission's default, so a default-true node passes without a grant and a default-false
        // one fails even for an operator.
        return op || permissions.contains(name);
    }

    // ---- Entity ----

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, TeleportCause.PLUGIN);
    }

    /** Fires PlayerTeleportEvent; unless cancelled, closes a foreign inventory and moves to the event's target. */
    @Override
    public boolean teleport(Location location, TeleportCause cause) {
        if (location == null || location.getWorld() == null) {
            throw new IllegalArgumentException(location == null ? "location" : "location.world");
        }
        if (dead) {
            return false;
        }
        PlayerTeleportEvent event = fire(new PlayerTeleportEvent(this, getLocation(), location.clone(), cause));
        if (event.isCancelled()) {
            return false;
        }
        if (openView != null) {
            closeInventory();
        }
        this.location = event.getTo().clone();
        return true;
    }

    /** The other entities of the same world within x, y, z on each axis. */
    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        nearby.remove(this);
        return nearby;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    /** In water when the block at the player's location is WATER. */
    @Override
    public boolean isInWater() {
        // Only the block at the location and only plain WATER count; the server's check covers the
        // player's whole body and also waterlogged blocks.
        return location.getBlock().getType() == Material.WATER;
    }

    @Override
    public boolean isInsideVehicle() {
        // Always false, as no vehicle is tracked here, while the server reports whether the player
        // is riding.
        return false;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead && server.getEntities().contains(this);
    }

    @Override
    public void remove() {
        dead = true;
        server.removeEntity(this);
    }

    // ---- LivingEntity ----

    @Override
    public Location getEyeLocation() {
        // Always 1.62 above the feet; the server takes the eye height of the current pose, so the
        // eyes sit lower while sneaking, swimming or gliding.
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // Always replaces any effect of the same type; the server follows vanilla rules, where a
        // new effect with a lower amplifier does not replace a running stronger one.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    @Override
    public boolean isSwimming() {
        return swimming;
    }

    /** Fires EntityToggleSwimEvent before the change (as the server does); applied unless cancelled. */
    @Override
    public void setSwimming(boolean swimming) {
        if (this.swimming != swimming && !fire(new EntityToggleSwimEvent(this, swimming)).isCancelled()) {
            this.swimming = swimming;
        }
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    // ---- HumanEntity ----

    @Override
    public HostPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : craftingView;
    }

    /** Closes a foreign inventory first; InventoryOpenEvent may cancel the opening (then null). */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (openView != null) {
            closeInventory();
        }
        String title = inventory instanceof HostInventory host ? host.getTitle() : inventory.getType().getDefaultTitle();
        InventoryView view = new HostInventoryView(this, inventory, this.inventory, title);
        if (fire(new InventoryOpenEvent(view)).isCancelled()) {
            return null;
        }
        openView = view;
        return view;
    }

    @Override
    public void closeInventory() {
        fire(new InventoryCloseEvent(getOpenInventory()));
        openView = null;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor != null ? cursor : new ItemStack(Material.AIR, 0);
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    @Override
    public boolean isSleeping() {
        // Always false here, while the server reports whether the player is in a bed.
        return false;
    }

    // ---- Player ----

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null ? this.name : name;
    }

    @Override
    public boolean isOnline() {
        return server.getOnlinePlayers().contains(this);
    }

    /** Runs the command as this player, as Bukkit does: no PlayerCommandPreprocessEvent (chat("/...") fires it). */
    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    /**
     * What the client sends: "/..." is a command (logged, PlayerCommandPreprocessEvent, then dispatched unless
     * cancelled); anything else fires AsyncPlayerChatEvent and goes to the remaining recipients unless cancelled.
     */
    @Override
    public void chat(String msg) {
        if (msg.startsWith("/")) {
            server.getLogger().info(name + " issued server command: " + msg);
            PlayerCommandPreprocessEvent event = fire(new PlayerCommandPreprocessEvent(this, msg));
            if (event.isCancelled()) {
                return;
            }
            try {
                server.dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
            } catch (CommandException ex) {
                sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
                server.getLogger().log(Level.SEVERE, null, ex);
            }
            return;
        }
        Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
        // Only AsyncPlayerChatEvent fires; the server also fires the deprecated PlayerChatEvent
        // afterwards when that event has registered listeners.
        AsyncPlayerChatEvent event = fire(new AsyncPlayerChatEvent(false, this, msg, recipients));
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        server.getLogger().info(line);
        event.getRecipients().forEach(recipient -> recipient.sendMessage(line));
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public void sendTitle(String title, String subtitle) {
        sendTitle(title, subtitle, 10, 70, 20);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Only records the title; the server sends it to the player's client.
        titles.add(new Title(title, subtitle, fadeIn, stay, fadeOut));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (location != null && sound != null) {
            sounds.add(new SoundPlay(location.clone(), sound.name(), volume, pitch));
        }
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        if (location != null && sound != null) {
            sounds.add(new SoundPlay(location.clone(), sound, volume, pitch));
        }
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        if (player != this) {
            // Only records who hid whom; the server also removes the hidden player from this
            // player's client.
            hiddenPlayers.computeIfAbsent(player.getUniqueId(), id -> new HashSet<>()).add(plugin);
        }
    }

    /** Shown again once every plugin that hid the player has shown it. */
    @Override
    public void showPlayer(Plugin plugin, Player player) {
        Set<Plugin> hiders = hiddenPlayers.get(player.getUniqueId());
        if (hiders != null && hiders.remove(plugin) && hiders.isEmpty()) {
            hiddenPlayers.remove(player.getUniqueId());
        }
    }

    @Override
    public boolean canSee(Player player) {
        return !hiddenPlayers.containsKey(player.getUniqueId());
    }

    /**
     * Does nothing here; the server resends the player's whole inventory to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
