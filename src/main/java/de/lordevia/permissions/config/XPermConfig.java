package de.lordevia.permissions.config;

import de.lordevia.permissions.util.LogAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Settings and groups from xperm.properties in the mod folder. Group names match in any letter
 * case, so a name isKnownGroup accepts is also found by getGroupFormat.
 */
public class XPermConfig {

    private final LogAdapter log;
    private final Path modFolder;
    private final Path file;

    private Properties props = new Properties();
    /** Lower-cased group name -> the name as listed in "groups", in that order. */
    private Map<String, String> groupNames = new LinkedHashMap<>();
    private Map<String, GroupFormat> groups = new HashMap<>();
    private Set<String> adminUuids = new HashSet<>();

    public XPermConfig(LogAdapter log, Path modFolder, String fileName) {
        this.log = log;
        this.modFolder = modFolder;
        this.file = modFolder.resolve(fileName);
    }

    /** Copies the classpath resource to the config file when that file is missing. */
    public void ensureExistsFromResource(String resource) {
        if (Files.exists(file)) return;
        try (InputStream in = XPermConfig.class.getResourceAsStream(resource)) {
            if (in == null) {
                log.warn("[XPerm] Default config " + resource + " not found.");
                return;
            }
            Files.createDirectories(modFolder);
            Files.copy(in, file);
            log.info("[XPerm] Created " + file);
        } catch (IOException e) {
            log.warn("[XPerm] Could not create " + file, e);
        }
    }

    /** Rereads the file into this object. When it can't be read, the settings stay as they were. */
    public synchronized void load() {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            log.warn("[XPerm] Could not read " + file, e);
            return;
        }
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, GroupFormat> formats = new HashMap<>();
        for (String name : split(p.getProperty("groups"))) {
            String k = "group." + name + ".";
            GroupFormat gf = new GroupFormat();
            gf.prefix = p.getProperty(k + "prefix", "").trim();
            gf.prefixColor = p.getProperty(k + "prefixColor", "");
            gf.nameColor = p.getProperty(k + "nameColor", "");
            gf.suffix = p.getProperty(k + "suffix", "").trim();
            gf.suffixColor = p.getProperty(k + "suffixColor", "");
            gf.perms = split(p.getProperty(k + "perms"));
            names.put(key(name), name);
            formats.put(key(name), gf);
        }
        Set<String> admins = new HashSet<>();
        for (String uuid : split(p.getProperty("admins"))) admins.add(key(uuid));

        this.props = p;
        this.groupNames = names;
        this.groups = formats;
        this.adminUuids = admins;
        if (isDebug()) log.info("[XPerm] Loaded " + file + ": groups " + names.values() + ", " + admins.size() + " admin UUID(s).");
    }

    public boolean isDebug() { return flag("debug", false); }

    public boolean isAdminUuid(UUID uuid) {
        return uuid != null && adminUuids.contains(uuid.toString());
    }

    public String getDefaultGroup() { return props.getProperty("defaultGroup", "Default").trim(); }

    public List<String> getGroupNames() { return new ArrayList<>(groupNames.values()); }

    public boolean isKnownGroup(String group) {
        return group != null && groups.containsKey(key(group));
    }

    /** An unknown group gets the default group's format, and an empty one when that is unknown too. */
    public GroupFormat getGroupFormat(String group) {
        GroupFormat gf = group == null ? null : groups.get(key(group));
        if (gf == null) gf = groups.get(key(getDefaultGroup()));
        return gf != null ? gf : new GroupFormat();
    }

    public String getPrefixBracketColor() { return props.getProperty("chat.prefixBracketColor", ""); }

    public boolean showSpaceAfterPrefix() { return flag("chat.spaceAfterPrefix", true); }

    public boolean showColonAfterName() { return flag("chat.colonAfterName", true); }

    /** Returns whether the group gained the perm; a change is written to the file. */
    public synchronized boolean addGroupPerm(String group, String perm) {
        GroupFormat gf = isKnownGroup(group) ? groups.get(key(group)) : null;
        return gf != null && gf.perms.add(perm) && savePerms(group, gf);
    }

    /** Returns whether the group lost the perm; a change is written to the file. */
    public synchronized boolean removeGroupPerm(String group, String perm) {
        GroupFormat gf = isKnownGroup(group) ? groups.get(key(group)) : null;
        return gf != null && gf.perms.remove(perm) && savePerms(group, gf);
    }

    private boolean savePerms(String group, GroupFormat gf) {
        props.setProperty("group." + groupNames.get(key(group)) + ".perms", String.join(",", gf.perms));
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            props.store(w, "LordeviaPermissions settings");
        } catch (IOException e) {
            log.warn("[XPerm] Could not write " + file, e);
        }
        if (isDebug()) log.info("[XPerm] Group " + group + " perms: " + gf.perms);
        return true;
    }

    private boolean flag(String name, boolean fallback) {
        return Boolean.parseBoolean(props.getProperty(name, String.valueOf(fallback)).trim());
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    /** Comma-separated list, trimmed, blanks left out. */
    private static Set<String> split(String value) {
        Set<String> out = new LinkedHashSet<>();
        if (value != null) for (String s : value.split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }
}
