// Stand-in for the Bukkit API's CommandSender (with the Permissible/ServerOperator members folded in).
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    void sendMessage(String... messages);

    Server getServer();

    String getName();

    boolean isOp();

    void setOp(boolean value);

    boolean hasPermission(String name);
}
