// Stand-in for the Bukkit API's InvalidConfigurationException.
package org.bukkit.configuration;

/**
 * Lacks Bukkit's no-argument and cause-only constructors.
 */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg) {
        super(msg);
    }

    public InvalidConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
