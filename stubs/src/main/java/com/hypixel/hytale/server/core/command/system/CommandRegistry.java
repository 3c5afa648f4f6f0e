// Stand-in for the Hytale server's command registry: runs a typed command line as a sender.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandRegistry {

    private final boolean available;
    private final Map<String, AbstractCommand> commands = new HashMap<>();

    /** available = false acts as a server without a command registry: registerCommand throws. */
    public CommandRegistry(boolean available) {
        this.available = available;
    }

    public void registerCommand(AbstractCommand command) {
        if (!available) throw new UnsupportedOperationException("No command registry on this server");
        commands.put(command.getName().toLowerCase(), command);
    }

    public void dispatch(CommandSender sender, String line) {
        List<String> tokens = Arrays.asList(line.trim().replaceFirst("^/", "").split("\\s+"));
        AbstractCommand command = commands.get(tokens.get(0).toLowerCase());
        if (command == null) {
            sender.sendMessage(Message.raw("Unknown command: /" + tokens.get(0)));
            return;
        }
        command.dispatch(sender, tokens.subList(1, tokens.size()), "/" + command.getName());
    }
}
