// Stand-in for the Hytale server: a command with required arguments, parsed in order.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public abstract class AbstractAsyncCommand extends AbstractCommand {

    private final List<RequiredArg<?>> requiredArgs = new ArrayList<>();

    protected AbstractAsyncCommand(String name, String description) {
        super(name, description);
    }

    protected <T> RequiredArg<T> withRequiredArg(String name, String description, Function<String, T> type) {
        RequiredArg<T> arg = new RequiredArg<>(name, description, type);
        requiredArgs.add(arg);
        return arg;
    }

    protected abstract CompletableFuture<Void> executeAsync(CommandContext ctx);

    @Override
    public void dispatch(CommandSender sender, List<String> args, String usage) {
        for (RequiredArg<?> arg : requiredArgs) usage += " <" + arg.getName() + ">";
        if (args.size() != requiredArgs.size()) {
            sender.sendMessage(Message.raw("Wrong number of arguments. Usage: " + usage));
            return;
        }
        Map<RequiredArg<?>, Object> values = new HashMap<>();
        for (int i = 0; i < args.size(); i++) {
            RequiredArg<?> arg = requiredArgs.get(i);
            try {
                values.put(arg, arg.parse(args.get(i)));
            } catch (IllegalArgumentException e) {
                sender.sendMessage(Message.raw("Invalid " + arg.getName() + " '" + args.get(i) + "'. Usage: " + usage));
                return;
            }
        }
        executeAsync(new CommandContext(sender, values)).join();
    }
}
