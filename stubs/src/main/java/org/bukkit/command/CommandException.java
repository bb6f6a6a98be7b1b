// Stand-in for the Bukkit API's CommandException (wraps an exception thrown while executing a command).
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
