// Stand-in for the Hytale server's plug-in base class.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;

import java.util.logging.Logger;

public abstract class JavaPlugin {

    private final JavaPluginInit init;

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    public Logger getLogger() { return init.logger; }

    public CommandRegistry getCommandRegistry() { return init.commandRegistry; }

    public EventRegistry getEventRegistry() { return init.eventRegistry; }

    /** Called once by the server after the plug-in is created. */
    protected abstract void setup();

    /** The server's call into setup(). */
    public final void start() {
        setup();
    }
}
