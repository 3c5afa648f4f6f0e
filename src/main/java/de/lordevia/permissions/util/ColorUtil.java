package de.lordevia.permissions.util;

import java.awt.Color;

/**
 * Utility for converting color representations.
 * 
 * Message#color(Color) takes a java.awt.Color, so colors are
 * parsed into java.awt.Color directly.
 */
public final class ColorUtil {

    private ColorUtil() {}

    /**
     * Parse a color from common user input formats:
     * - hex: #RRGGBB or RRGGBB
     * - simple names: red, green, gray ...
     *
     * Returns a java.awt.Color; white if the input is not recognized.
     */
    public static Color parse(String input) {
        if (input == null) return Color.WHITE;
        // Trimmed and lower-cased, so " Red " and "RED" both match "red", and hex digits A-F are
        // accepted in either case.
        String s = input.trim().toLowerCase();
        if (s.isEmpty()) return Color.WHITE;

        switch (s) {
            case "black":  return Color.BLACK;
            case "white":  return Color.WHITE;
            case "red":    return Color.RED;
            case "orange": return new Color(0xFF9900);
            case "yellow": return Color.YELLOW;
            case "green":  return Color.GREEN;
            case "aqua":
            case "cyan":   return Color.CYAN;
            case "blue":   return new Color(0x2F6BFF);
            case "purple": return new Color(0x9B59FF);
            case "magenta":return Color.MAGENTA;
            case "pink":   return new Color(0xFF66CC);
            case "gray": return new Color(0x999999);
            case "lightgray": return new Color(0xCCCCCC);
        }

        // strip leading '#'
        if (s.startsWith("#")) s = s.substring(1);

        // valid RRGGBB hex
        if (s.matches("^[0-9a-f]{6}$")) {
            // For example, "#FF9900" parses to 0xFF9900, which is Color(255, 153, 0), fully
            // opaque.
            int rgb = Integer.parseInt(s, 16);
            return new Color(rgb);
        }

        // fallback
        return Color.WHITE;
    }
}
