package de.lordevia.permissions.util;

import java.util.Collection;

/**
 * Small helper for checking permission nodes against patterns.
 *
 * Supports "*" and trailing wildcards: "some.perm.string" matches "some.perm.*"
 */
public final class PermMatcher {
    private PermMatcher() {}

    public static boolean matchesAny(Collection<String> patterns, String node) {
        if (node == null) return false;
        node = node.trim();
        // A blank node never matches, not even "*".
        if (node.isEmpty()) return false;

        if (patterns == null || patterns.isEmpty()) return false;

        for (String p : patterns) {
            if (p == null) continue;
            p = p.trim();
            if (p.isEmpty()) continue;

            if ("*".equals(p)) return true;

            // trailing wildcard: "some.perm.*" matches "some.perm" and "some.perm.<anything>"
            if (p.endsWith(".*")) {
                String prefix = p.substring(0, p.length() - 2);
                // "a.b.*" matches "a.b" and "a.b.c" but not "a.bc". This check is case-sensitive.
                if (node.equals(prefix) || node.startsWith(prefix + ".")) return true;
            }

            // An exact match ignores case.
            if (node.equalsIgnoreCase(p)) return true;
        }
        return false;
    }
}
