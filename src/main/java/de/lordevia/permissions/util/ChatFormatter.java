/*
 * Builds a colored chat line for the sender of a PlayerChatEvent from that sender's group format
 * in XPermConfig and installs it as the event's formatter. The group comes from the admin list or
 * UserStore, falling back to the configured default. The prefix, name, suffix and separator
 * Messages are built once in apply, and the lambda joins them with the message body each time the
 * formatter runs.
 */
package de.lordevia.permissions.util;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.event.events.player.PlayerChatEvent;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import de.lordevia.permissions.config.GroupFormat;
import de.lordevia.permissions.config.XPermConfig;
import de.lordevia.permissions.storage.UserStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Hytale chat formatter using Message objects.
 * 
 * This uses PlayerChatEvent.setFormatter() which allows colored chat output.
 */
public final class ChatFormatter {

    private ChatFormatter() {}

    /**
     * Applies colored formatter to the chat event.
     */
    public static void apply(PlayerChatEvent event, XPermConfig config, UserStore userStore) {
        // Any null dependency leaves the event's formatter unchanged.
        if (event == null || config == null || userStore == null) return;

        PlayerRef senderRef = event.getSender();
        UUID uuid = senderRef != null ? senderRef.getUuid() : null;

        String group = null;
        if (uuid != null) {
            // Admin UUIDs always get "Admin" group (hardcoded)
            group = config.isAdminUuid(uuid) ? "Admin" : userStore.getGroup(uuid);
        }
        // Reached when the sender or its UUID is missing, or when UserStore has no group for a
        // non-admin UUID.
        if (group == null) group = config.getDefaultGroup();

        GroupFormat gf = config.getGroupFormat(group);

        // ---------- build prefix parts (supports bracket styling) ----------
        String prefix = gf.prefix == null ? "" : gf.prefix;
        boolean hasPrefix = !prefix.isEmpty();

        String bracketHex = config.getPrefixBracketColor();
        // Bracket styling needs a prefix wrapped in "[...]" and a non-blank bracket color. For
        // example, "[VIP]" with bracket color "#AAAAAA" gives "[" and "]" in that gray around
        // "VIP" in prefixColor, while a blank bracket color colors the whole "[VIP]" with
        // prefixColor.
        boolean bracketStyle =
            hasPrefix
            && prefix.startsWith("[")
            && prefix.endsWith("]")
            && prefix.length() >= 2
            && bracketHex != null
            && !bracketHex.isBlank();

        // Left unassigned here and set exactly once in each branch, so they stay effectively final
        // and the formatter lambda can capture them.
        Message prefixOpen;
        Message prefixText;
        Message prefixClose;
        Message prefixFull;

        if (hasPrefix) {
            if (bracketStyle) {
                // Drops the first and last characters, so "[VIP]" becomes "VIP" and "[]" becomes
                // an empty string.
                String inner = prefix.substring(1, prefix.length() - 1);

                prefixOpen = Message.raw("[").color(ColorUtil.parse(bracketHex));
                prefixText = Message.raw(inner).color(ColorUtil.parse(gf.prefixColor));
                prefixClose = Message.raw("]").color(ColorUtil.parse(bracketHex));
                prefixFull = null;
            } else {
                prefixOpen = null;
                prefixText = null;
                prefixClose = null;
                String space = config.showSpaceAfterPrefix() ? " " : "";
                // In plain style the optional trailing space is part of the colored prefix text
                // itself.
                prefixFull = Message.raw(prefix + space).color(ColorUtil.parse(gf.prefixColor));
            }
        } else {
            prefixOpen = null;
            prefixText = null;
            prefixClose = null;
            prefixFull = null;
        }

        // ---------- name ----------
        Message nameMsg = Message.raw(senderRef != null ? senderRef.getUsername() : "?")
            .color(ColorUtil.parse(gf.nameColor));

        // ---------- suffix (optional) ----------
        Message suffixMsg = (gf.suffix != null && !gf.suffix.isEmpty())
            ? Message.raw(" " + gf.suffix).color(ColorUtil.parse(gf.suffixColor))
            : null;

        // ---------- separator between name and content (":" or " ") ----------
        Message sepMsg = Message.raw(config.showColonAfterName() ? ": " : " ");

        // ---------- install formatter ----------
        event.setFormatter((p, rawMsg) -> {
            // Built fresh on each call, so parts from earlier calls never build up.
            List<Message> parts = new ArrayList<>();

            // prefix
            if (prefixFull != null) {
                parts.add(prefixFull);
            } else if (bracketStyle) {
                parts.add(prefixOpen);
                parts.add(prefixText);
                parts.add(prefixClose);

                // Read from config when the formatter runs rather than in apply. It is added as an
                // uncolored part after the closing bracket.
                if (config.showSpaceAfterPrefix()) {
                    parts.add(Message.raw(" "));
                }
            }

            // name
            parts.add(nameMsg);

            // suffix
            if (suffixMsg != null) {
                parts.add(suffixMsg);
            }

            // separator
            parts.add(sepMsg);

            // message body
            parts.add(Message.raw(rawMsg));

            // Joins the parts in this order: prefix, name, suffix, separator, body. For example,
            // prefix "[VIP]", name "Steve", no suffix, colon and space settings on and body "hi"
            // give "[VIP] Steve: hi".
            return Message.join(parts.toArray(new Message[0]));
        });
    }

}
