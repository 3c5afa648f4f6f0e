// Stand-in for the Hytale server's event registry: handlers by event class, called in order.
package com.hypixel.hytale.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class EventRegistry {

    private final Map<Class<?>, List<Consumer<Object>>> handlers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E> void register(Class<E> eventClass, Consumer<? super E> handler) {
        handlers.computeIfAbsent(eventClass, k -> new ArrayList<>()).add((Consumer<Object>) handler);
    }

    public void fire(Object event) {
        for (Consumer<Object> handler : handlers.getOrDefault(event.getClass(), List.of())) {
            handler.accept(event);
        }
    }
}
