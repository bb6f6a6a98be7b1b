// Stand-in for the Bukkit API's Cancellable interface.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
