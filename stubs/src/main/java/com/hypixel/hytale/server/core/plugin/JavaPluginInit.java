// Stand-in for the Hytale server: what the server hands a plug-in it creates.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;

import java.util.logging.Logger;

public class JavaPluginInit {

    final Logger logger;
    final CommandRegistry commandRegistry;
    final EventRegistry eventRegistry;

    public JavaPluginInit(Logger logger, CommandRegistry commandRegistry, EventRegistry eventRegistry) {
        this.logger = logger;
        this.commandRegistry = commandRegistry;
        this.eventRegistry = eventRegistry;
    }
}
