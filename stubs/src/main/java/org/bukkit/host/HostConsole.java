// Stand-in for CraftBukkit's console sender: keeps what it is sent and logs it.
package org.bukkit.host;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public class HostConsole implements ConsoleCommandSender {
    private final HostServer server;
    private final List<String> messages = new ArrayList<>();

    HostConsole(HostServer server) {
        this.server = server;
    }

    /** Every message sent to the console, as sent. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.getLogger().info(message);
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
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }

    @Override
    public boolean hasPermission(String name) {
        // Always true; the server's console, as an operator, is still denied a node registered
        // with default false.
        return true;
    }
}
