// Stand-in for the Hytale server: a command whose first word picks one of its subcommands.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandSender;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCommandCollection extends AbstractCommand {

    private final Map<String, AbstractCommand> subCommands = new LinkedHashMap<>();

    protected AbstractCommandCollection(String name, String description) {
        super(name, description);
    }

    public void addSubCommand(AbstractCommand command) {
        subCommands.put(command.getName().toLowerCase(), command);
    }

    @Override
    public void dispatch(CommandSender sender, List<String> args, String usage) {
        AbstractCommand sub = args.isEmpty() ? null : subCommands.get(args.get(0).toLowerCase());
        if (sub == null) {
            sender.sendMessage(Message.raw("Unknown subcommand. Usage: " + usage
                + " <" + String.join("|", subCommands.keySet()) + ">"));
            return;
        }
        sub.dispatch(sender, args.subList(1, args.size()), usage + " " + sub.getName());
    }
}
