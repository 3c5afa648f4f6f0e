/*
 * Checks PermMatcher and ColorUtil directly, without starting a server.
 */
package de.lordevia.permissions;

import static org.junit.jupiter.api.Assertions.*;

import de.lordevia.permissions.util.ColorUtil;
import de.lordevia.permissions.util.PermMatcher;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.util.List;

/** The matching and parsing rules that hasPerm and the chat format rest on. */
class RulesTest {

    @Test
    void permWildcardsAndExactMatch() {
        List<String> patterns = List.of("a.b.*", "Fly");
        assertTrue(PermMatcher.matchesAny(patterns, "a.b"));
        assertTrue(PermMatcher.matchesAny(patterns, "a.b.c"));
        // "a.b.*" covers a.b itself and nodes below it, but not a.bc, which only shares the text
        // prefix.
        assertFalse(PermMatcher.matchesAny(patterns, "a.bc"));
        // Matching ignores letter case.
        assertTrue(PermMatcher.matchesAny(patterns, "fly"));
        assertTrue(PermMatcher.matchesAny(List.of("*"), "any.node"));
        assertFalse(PermMatcher.matchesAny(List.of("*"), " "));
    }

    @Test
    void colorNamesAndHex() {
        assertEquals(new Color(0xFF0000), ColorUtil.parse(" Red "));
        assertEquals(new Color(0xFF9900), ColorUtil.parse("#ff9900"));
        assertEquals(new Color(0xFF9900), ColorUtil.parse("FF9900"));
        // A hex string of the wrong length gives white.
        assertEquals(Color.WHITE, ColorUtil.parse("#FF99"));
    }
}
