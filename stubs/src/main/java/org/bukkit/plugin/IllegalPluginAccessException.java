// Stand-in for the Bukkit API's IllegalPluginAccessException (e.g. scheduling for a disabled plugin).
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
