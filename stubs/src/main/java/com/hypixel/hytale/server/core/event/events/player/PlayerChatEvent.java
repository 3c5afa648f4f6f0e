// Stand-in for the Hytale server's chat event: a handler may install a formatter or cancel it.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

public class PlayerChatEvent {

    /** Turns the sender and the typed text into the message everyone sees. */
    public interface Formatter {
        Message format(PlayerRef sender, String content);
    }

    private final PlayerRef sender;
    private final String content;
    private Formatter formatter = (p, text) -> Message.raw(p.getUsername() + ": " + text);
    private boolean cancelled;

    public PlayerChatEvent(PlayerRef sender, String content) {
        this.sender = sender;
        this.content = content;
    }

    public PlayerRef getSender() { return sender; }

    public String getContent() { return content; }

    public Formatter getFormatter() { return formatter; }

    public void setFormatter(Formatter formatter) { this.formatter = formatter; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
