package de.lordevia.permissions.config;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One group of xperm.properties: how its members are shown in chat, and its perms. Colours are
 * strings as ColorUtil.parse takes them.
 */
public class GroupFormat {
    public String prefix = "";
    public String prefixColor = "";
    public String nameColor = "";
    public String suffix = "";
    public String suffixColor = "";
    public Set<String> perms = new LinkedHashSet<>();
}
