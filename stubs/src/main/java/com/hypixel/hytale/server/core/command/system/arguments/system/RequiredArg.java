// Stand-in for the Hytale server: a named command argument that must be given.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import java.util.function.Function;

public class RequiredArg<T> {

    private final String name;
    private final Function<String, T> type;

    public RequiredArg(String name, String description, Function<String, T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    /** Throws IllegalArgumentException when the text is no value of this type. */
    public T parse(String text) {
        return type.apply(text);
    }
}
