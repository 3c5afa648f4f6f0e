/*
 * Drives the /xperm commands through StandIn.run, which feeds each string as one input line to a
 * freshly started server and returns everything printed, each reply tagged "[console]" or
 * "[<player name>]" by who sent the command. Every run starts the server anew, so a second run
 * within one test acts as a restart. Tests check both the printed replies and the saved files,
 * read back with read(USERS) and read(CONFIG).
 */
package de.lordevia.permissions;

import static de.lordevia.permissions.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /xperm commands, typed at the stand-in server's console or by a player. */
class CommandsTest {

    /**
     * Commands typed as the console, which has no UUID.
     */
    private static final String USER = "cmd console xperm user ";
    private static final String GROUP = "cmd console xperm group perm ";

    @BeforeEach
    void clean() throws Exception {
        // With no lines, fresh() only deletes the mod folder, so the next run writes the default
        // xperm.properties again.
        fresh();
    }

    @Test
    void helpListsCommandsAndNodes() throws Exception {
        String out = run("cmd console xperm help");
        assertTrue(out.contains("[console] /xperm reload (needs xperm.reload)"), out);
        assertTrue(out.contains("[console] /xperm group perm del <group> <perm> (needs xperm.group.perm.del)"), out);
    }

    @Test
    void whoamiShowsGroupAndAdmin() throws Exception {
        // The admins line comes after the default lines, so ADMIN is an admin UUID and that player
        // is shown in group Admin.
        fresh("admins=" + ADMIN);
        String out = run("join " + STEVE + " Steve", "join " + ADMIN + " Alex",
            "cmd Steve xperm whoami", "cmd Alex xperm whoami");
        assertTrue(out.contains("[Steve] You are in group: Default (" + STEVE + ")"), out);
        assertTrue(out.contains("[Alex] You are in group: Admin (" + ADMIN + ")"), out);
    }

    @Test
    void groupsListsConfiguredNames() throws Exception {
        // The names come out in the order the "groups" setting lists them, because getGroupNames
        // reads a LinkedHashMap.
        assertTrue(run("cmd console xperm groups").contains("[console] Groups: Default, VIP, Admin"));
    }

    @Test
    void reloadTakesAHandEdit() throws Exception {
        // The join stores "<STEVE>.group=Default"; the append then adds a second line with VIP.
        // The first get still prints Default because UserStore only reads the file in load().
        // After the reload, Properties keeps the later of the two lines, so the second get prints
        // VIP.
        String out = run("join " + STEVE + " Steve", append(USERS, STEVE + ".group=VIP"),
            USER + "get " + STEVE, "cmd console xperm reload", USER + "get " + STEVE);
        int reloaded = out.indexOf("[console] Reloaded config + user store.");
        assertTrue(reloaded > out.indexOf("Group: Default") && out.indexOf("Group: VIP") > reloaded, out);
    }

    @Test
    void userGetShowsDefaultGroupAndNoPerms() throws Exception {
        // STEVE never joined, so no group is stored, yet the default group is printed. An empty
        // perm list shows as "-".
        String out = run(USER + "get " + STEVE);
        assertTrue(out.contains("[console] User: " + STEVE + "\n[console] Group: Default\n[console] User perms: -"), out);
    }

    @Test
    void setgroupRefusesUnknownAndSurvivesReloadAndRestart() throws Exception {
        // The reload rereads the stored VIP, and the separate run at the end checks that it
        // survives a restart.
        String out = run(USER + "setgroup " + STEVE + " Nope", USER + "setgroup " + STEVE + " VIP",
            "cmd console xperm reload", USER + "get " + STEVE);
        assertTrue(out.contains("[console] [XPerm] Unknown group 'Nope'. Use /xperm groups"), out);
        assertTrue(out.contains("[console] Group: VIP"), out);
        assertTrue(run(USER + "get " + STEVE).contains("[console] Group: VIP"));
    }

    @Test
    void userPermAddSavesOnce() throws Exception {
        // The second add finds fly already in the set, so add returns false, savePerms is skipped
        // and nothing is written again.
        String out = run(USER + "perm add " + STEVE + " fly", USER + "perm add " + STEVE + " fly");
        assertTrue(out.contains("[console] Added fly to " + STEVE), out);
        assertTrue(out.contains("[console] No change (already had fly)"), out);
        assertTrue(read(USERS).contains(STEVE + ".perms=fly"));
    }

    @Test
    void userPermDelSavesOnce() throws Exception {
        String out = run(USER + "perm add " + STEVE + " fly", USER + "perm del " + STEVE + " fly",
            USER + "perm del " + STEVE + " fly");
        assertTrue(out.contains("[console] Removed fly from " + STEVE), out);
        assertTrue(out.contains("[console] No change (didn't have fly)"), out);
        assertFalse(read(USERS).contains("fly"));
    }

    @Test
    void groupPermAddRefusesUnknownAndWritesConfig() throws Exception {
        // Group names match in any letter case: "vip" finds VIP. The reply echoes the typed "vip",
        // but the file key uses the name as listed, "group.VIP.perms".
        String out = run(GROUP + "add Nope kit", GROUP + "add vip kit.vip");
        assertTrue(out.contains("[console] [XPerm] Unknown group 'Nope'. Use /xperm groups"), out);
        assertTrue(out.contains("[console] Added kit.vip to group vip"), out);
        assertTrue(read(CONFIG).contains("group.VIP.perms=kit.vip"));
    }

    @Test
    void groupPermDelRefusesUnknownAndWritesConfig() throws Exception {
        String out = run(GROUP + "del Nope *", GROUP + "del Admin *");
        assertTrue(out.contains("[console] [XPerm] Unknown group 'Nope'. Use /xperm groups"), out);
        assertTrue(out.contains("[console] Removed * from group Admin"), out);
        assertFalse(read(CONFIG).contains("group.Admin.perms=*"));
    }

    @Test
    void playerNeedsTheNode() throws Exception {
        // Steve first lacks the group node and is refused. Adding the wildcard xperm.user.* to his
        // own perms is then enough for setgroup.
        String out = run("join " + STEVE + " Steve", "cmd Steve xperm group perm add Default x",
            USER + "perm add " + STEVE + " xperm.user.*", "cmd Steve xperm user setgroup " + STEVE + " VIP");
        assertTrue(out.contains("[Steve] [XPerm] No permission. Need xperm.group.perm.add"), out);
        // The refused add wrote nothing to the config.
        assertFalse(read(CONFIG).contains("=x"));
        assertTrue(out.contains("[Steve] Set " + STEVE + " -> group VIP"), out);
    }
}
