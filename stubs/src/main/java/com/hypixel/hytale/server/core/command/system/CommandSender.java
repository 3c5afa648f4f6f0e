// Stand-in for the Hytale server: whoever runs a command, a player or the console.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

import java.util.UUID;

public interface CommandSender {

    /** Null for the console. */
    UUID getUuid();

    void sendMessage(Message message);
}
