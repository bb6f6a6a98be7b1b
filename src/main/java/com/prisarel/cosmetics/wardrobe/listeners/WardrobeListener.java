package com.prisarel.cosmetics.wardrobe.listeners;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.configs.ConfigValue;
import com.prisarel.cosmetics.wardrobe.WardrobeManager;
import com.prisarel.cosmetics.wardrobe.WardrobeSession;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

/**
 * Applies the wardrobe rules to players in a session: sneaking leaves, chat and commands follow
 * wardrobe.yml, and a session left open by quitting is restored on the next join.
 */
public class WardrobeListener implements Listener {

    private final WardrobeManager wardrobeManager;

    public WardrobeListener(CosmeticPlugin plugin) {
        this.wardrobeManager = plugin.getWardrobeManager();
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        // The model spawns a moment after entering; before that there is nothing to leave.
        if (event.isSneaking() && this.wardrobeManager.hasSession(player)
                && CosmeticWrapper.wardrobe().isInWardrobe(player)) {
            this.wardrobeManager.exitWardrobe(player);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player sender = event.getPlayer();
        if (ConfigValue.WARDROBE_DISABLE_CHAT && this.wardrobeManager.hasSession(sender)) {
            event.setCancelled(true);
            return;
        }
        if (ConfigValue.WARDROBE_DISABLE_RECEIVE_CHAT) {
            event.getRecipients().removeIf(recipient -> recipient != sender && this.wardrobeManager.hasSession(recipient));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!ConfigValue.WARDROBE_DISABLE_COMMANDS || !this.wardrobeManager.hasSession(event.getPlayer())) return;
        // The player dresses the model through /cosmetics, so the plugin's own command stays open.
        String label = event.getMessage().substring(1).split(" ")[0];
        if (label.equalsIgnoreCase("cosmetics") || ConfigValue.COMMAND_ALIASES.stream().anyMatch(label::equalsIgnoreCase)) return;
        event.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Only the model goes; the session stays so the next join restores it.
        if (CosmeticWrapper.wardrobe().isInWardrobe(player)) {
            CosmeticWrapper.wardrobe().destroy(player);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // With AuthMe the session is restored on login instead.
        if (CosmeticPlugin.AUTH_ME_ENABLED) return;
        WardrobeSession session = this.wardrobeManager.getSession(event.getPlayer());
        if (session != null) {
            session.restoreSession(this.wardrobeManager.getWardrobeLocation().exitLocation());
        }
    }

}
