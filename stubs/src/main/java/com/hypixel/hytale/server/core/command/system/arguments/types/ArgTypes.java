// Stand-in for the Hytale server's argument types: each turns typed text into a value.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import java.util.function.Function;

public final class ArgTypes {

    private ArgTypes() {}

    public static final Function<String, java.util.UUID> UUID = java.util.UUID::fromString;

    public static final Function<String, String> STRING = Function.identity();
}
