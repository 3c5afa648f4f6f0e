package de.lordevia.permissions.storage;

import de.lordevia.permissions.util.LogAdapter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Players by UUID in users.properties: "&lt;uuid&gt;.group" and "&lt;uuid&gt;.perms" (comma-separated).
 */
public class UserStore {

    private final LogAdapter log;
    private final Path file;
    private final Properties props = new Properties();

    public UserStore(LogAdapter log, Path file) {
        this.log = log;
        this.file = file;
    }

    /** Creates the empty file, and its folder, when missing. */
    public void ensureExists() {
        if (Files.exists(file)) return;
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.createFile(file);
        } catch (IOException e) {
            log.warn("[XPerm] Could not create " + file, e);
        }
    }

    /** Rereads the file: what is gone from it is gone here. When it can't be read, nothing changes. */
    public synchronized void load() {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            log.warn("[XPerm] Could not read " + file, e);
            return;
        }
        props.clear();
        props.putAll(p);
    }

    public synchronized void save() {
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            props.store(w, "LordeviaPermissions users");
        } catch (IOException e) {
            log.warn("[XPerm] Could not write " + file, e);
        }
    }

    /** Null when no group is stored. */
    public String getGroup(UUID uuid) { return props.getProperty(uuid + ".group"); }

    public void setGroup(UUID uuid, String group) { props.setProperty(uuid + ".group", group); }

    public Set<String> listUserPerms(UUID uuid) {
        Set<String> perms = new LinkedHashSet<>();
        String value = props.getProperty(uuid + ".perms");
        if (value != null) for (String s : value.split(",")) if (!s.isBlank()) perms.add(s.trim());
        return perms;
    }

    /** Returns whether the user gained the perm; a change is written to the file. */
    public synchronized boolean addUserPerm(UUID uuid, String perm) {
        Set<String> perms = listUserPerms(uuid);
        return perms.add(perm) && savePerms(uuid, perms);
    }

    /** Returns whether the user lost the perm; a change is written to the file. */
    public synchronized boolean removeUserPerm(UUID uuid, String perm) {
        Set<String> perms = listUserPerms(uuid);
        return perms.remove(perm) && savePerms(uuid, perms);
    }

    private boolean savePerms(UUID uuid, Set<String> perms) {
        props.setProperty(uuid + ".perms", String.join(",", perms));
        save();
        return true;
    }
}
