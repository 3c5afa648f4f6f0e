/*
 * Exercises the plug-in's whole cycle through StandIn.run: setup creates both files and registers
 * /xperm, joins store a group, and chat lines print under "[chat]". hasPerm is called directly on
 * LordeviaPermissions.get() after a run has loaded the files.
 */
package de.lordevia.permissions;

import static de.lordevia.permissions.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.UUID;

/** Load, join, chat and hasPerm, through the stand-in server's start. */
class PluginJobsTest {

    @BeforeEach
    void clean() throws Exception {
        fresh();
    }

    @Test
    void loadCreatesTheFilesAndRegisters() throws Exception {
        // With no input, the server only sets up and stops. This leaves the copied default config
        // and an empty users file.
        String out = run();
        assertTrue(out.contains("[XPerm] /xperm registered via CommandRegistry."), out);
        assertTrue(out.contains("[XPerm] Setup complete."), out);
        assertEquals(defaultConfig(), read(CONFIG));
        assertEquals("", read(USERS));
    }

    @Test
    void firstJoinStoresTheDefaultGroupAndNeverReplacesAStoredOne() throws Exception {
        run("join " + STEVE + " Steve");
        assertTrue(read(USERS).contains(STEVE + ".group=Default"));

        // The second run's join finds the stored VIP and keeps it.
        run("cmd console xperm user setgroup " + STEVE + " VIP", "join " + STEVE + " Steve");
        assertTrue(read(USERS).contains(STEVE + ".group=VIP"));
    }

    @Test
    void adminJoinStoresAdmin() throws Exception {
        fresh("admins=" + ADMIN);
        run("join " + ADMIN + " Alex");
        assertTrue(read(USERS).contains(ADMIN + ".group=Admin"));
    }

    @Test
    void chatShowsBracketPrefixAndNameColour() throws Exception {
        String out = run("join " + STEVE + " Steve", "cmd console xperm user setgroup " + STEVE + " VIP", "chat Steve hi");
        // The brackets use chat.prefixBracketColor, then come the coloured VIP prefix, a space,
        // the coloured name, ": " and the text.
        assertTrue(out.contains("[chat] <#999999>[</><#FFAA00>VIP</><#999999>]</> <#FFFF00>Steve</>: hi"), out);
    }

    @Test
    void chatShowsPlainPrefixSuffixAndNoColon() throws Exception {
        // These lines follow the defaults in the file, and Properties keeps the last value of a
        // repeated key, so they override.
        fresh("group.Default.prefix=Guest", "group.Default.suffix=~", "chat.colonAfterName=false");
        String out = run("join " + STEVE + " Steve", "chat Steve hi");
        assertTrue(out.contains("[chat] <#999999>Guest </><#FFFFFF>Steve</><#999999> ~</> hi"), out);
    }

    @Test
    void chatFallbackWithoutCommandRegistryCancelsXperm() throws Exception {
        // Without a registry, /xperm typed in chat is answered to the player and the chat line is
        // never printed.
        String out = runWithoutCommandRegistry("join " + STEVE + " Steve", "chat Steve /xperm groups");
        assertTrue(out.contains("[Steve] [XPerm] CommandRegistry nicht verf\u00fcgbar"), out);
        assertFalse(out.contains("[chat]"), out);
    }

    @Test
    void hasPermForOtherPlugins() throws Exception {
        fresh("admins=" + ADMIN, "group.Default.perms=home.*", "group.VIP.perms=kit.vip");
        run("cmd console xperm user perm add " + STEVE + " fly");
        LordeviaPermissions plugin = LordeviaPermissions.get();
        UUID steve = UUID.fromString(STEVE);

        // A null UUID passes any non-blank node, but a blank node fails even then.
        assertTrue(plugin.hasPerm(null, "any.node"));
        assertFalse(plugin.hasPerm(null, " "));
        assertTrue(plugin.hasPerm(UUID.fromString(ADMIN), "any.node"));
        assertTrue(plugin.hasPerm(steve, "fly"));
        // Steve's stored perm is fly, and home.set comes from Default's home.*. kit.vip belongs
        // only to VIP, so it fails.
        assertTrue(plugin.hasPerm(steve, "home.set"));
        assertFalse(plugin.hasPerm(steve, "kit.vip"));
    }
}
