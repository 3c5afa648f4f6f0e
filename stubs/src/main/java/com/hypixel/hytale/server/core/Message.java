// Stand-in for the Hytale server's chat message type: plain text, an optional colour and joined parts.
package com.hypixel.hytale.server.core;

import java.awt.Color;

public class Message {

    private final String text;
    private final Color color;
    private final Message[] parts;

    private Message(String text, Color color, Message[] parts) {
        this.text = text;
        this.color = color;
        this.parts = parts;
    }

    public static Message raw(String text) {
        return new Message(text == null ? "" : text, null, new Message[0]);
    }

    public static Message join(Message... parts) {
        return new Message("", null, parts.clone());
    }

    public Message color(Color color) {
        return new Message(text, color, parts);
    }

    /** Console rendering: a coloured part prints as {@code <#RRGGBB>text</>}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(text);
        for (Message part : parts) sb.append(part);
        if (color == null) return sb.toString();
        return String.format("<#%06X>%s</>", color.getRGB() & 0xFFFFFF, sb);
    }
}
