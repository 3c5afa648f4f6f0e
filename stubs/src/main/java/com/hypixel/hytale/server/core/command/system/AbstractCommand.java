// Stand-in for the Hytale server: what a command and a command collection share.
package com.hypixel.hytale.server.core.command.system;

import java.util.List;

public abstract class AbstractCommand {

    private final String name;

    protected AbstractCommand(String name, String description) {
        this.name = name;
    }

    public String getName() { return name; }

    /** Runs this command with the words typed after its name; usage is the command line so far. */
    public abstract void dispatch(CommandSender sender, List<String> args, String usage);
}
