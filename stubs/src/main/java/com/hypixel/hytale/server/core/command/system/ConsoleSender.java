// Stand-in for the Hytale server's console sender: no UUID, messages print as "[console] <text>".
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

import java.io.PrintStream;
import java.util.UUID;

public class ConsoleSender implements CommandSender {

    private final PrintStream out;

    public ConsoleSender(PrintStream out) {
        this.out = out;
    }

    @Override
    public UUID getUuid() { return null; }

    @Override
    public void sendMessage(Message message) {
        out.println("[console] " + message);
    }
}
