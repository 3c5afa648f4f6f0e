// Stand-in for the Hytale server's online player: what it is sent prints as "[<name>] <text>".
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandSender;

import java.io.PrintStream;
import java.util.UUID;

public class PlayerRef implements CommandSender {

    private final UUID uuid;
    private final String username;
    private final PrintStream out;

    public PlayerRef(UUID uuid, String username, PrintStream out) {
        this.uuid = uuid;
        this.username = username;
        this.out = out;
    }

    @Override
    public UUID getUuid() { return uuid; }

    public String getUsername() { return username; }

    @Override
    public void sendMessage(Message message) {
        out.println("[" + username + "] " + message);
    }
}
