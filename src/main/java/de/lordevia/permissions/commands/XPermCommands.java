/*
 * Builds the /xperm command tree. It has whoami, groups, reload and help, a user branch (get,
 * setgroup, perm add/del) and a group branch (perm add/del). Each leaf extends
 * AbstractAsyncCommand but does its work on the calling thread and returns an already completed
 * future. Reload and the mutating commands first call the static hasPerm helper: console senders
 * pass outright, and players go to the plugin's permission check. whoami, groups, help and user
 * get do no permission check. Leaves keep the plugin and fetch config and user store on each run,
 * so a reload takes effect at once.
 */
package de.lordevia.permissions.commands;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

import de.lordevia.permissions.LordeviaPermissions;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

public class XPermCommands extends AbstractCommandCollection {

    private final LordeviaPermissions plugin;

    public XPermCommands(LordeviaPermissions plugin) {
        super("xperm", "LordeviaPermissions management");
        this.plugin = plugin;

        // Self / Basics
        addSubCommand(new WhoAmI(plugin));
        addSubCommand(new Groups(plugin));
        addSubCommand(new Reload(plugin));
        addSubCommand(new User(plugin));
        addSubCommand(new Group(plugin));
        addSubCommand(new Help(plugin));
    }

    /**
     * Sends the text unchanged; err below adds an "[XPerm] " prefix. Both return a completed
     * future so executeAsync can return the call directly.
     */
    static CompletableFuture<Void> ok(CommandContext ctx, String msg) {
        ctx.sender().sendMessage(Message.raw(msg));
        return CompletableFuture.completedFuture(null);
    }

    static CompletableFuture<Void> err(CommandContext ctx, String msg) {
        ctx.sender().sendMessage(Message.raw("[XPerm] " + msg));
        return CompletableFuture.completedFuture(null);
    }

    /**
     * The console is detected by class name: the lower-cased simple name of the sender's class
     * must contain "console". A class named ConsoleSender matches; any other sender falls through
     * to the UUID check.
     */
    static boolean isConsole(CommandContext ctx) {
        try {
            String clsName = ctx.sender().getClass().getSimpleName().toLowerCase();
            return clsName.contains("console");
        } catch (Exception ignored) {
            return false; // Im Zweifel keine Console => normale Perm-Pruefung
        }
    }

    /**
     * Returns null when getUuid throws, as well as whatever getUuid itself returns.
     */
    static UUID senderUuid(CommandContext ctx) {
        try {
            return ctx.sender().getUuid();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A non-console sender without a UUID is denied here. This matters because the plugin's
     * hasPerm treats a null UUID as allowed, so null never reaches it from this path.
     */
    static boolean hasPerm(LordeviaPermissions plugin, CommandContext ctx, String perm) {
        if (isConsole(ctx)) return true;          // Console darf alles
        UUID uuid = senderUuid(ctx);
        if (uuid == null) return false;
        return plugin.hasPerm(uuid, perm);
    }

    // -------------------------------------------------------------------------
    // /xperm help
    // -------------------------------------------------------------------------

    static class Help extends AbstractAsyncCommand {
        /**
         * Takes the plugin only for a uniform constructor. The lines below are fixed text, so each
         * added or renamed subcommand or permission node must also be edited here.
         */
        public Help(LordeviaPermissions plugin) {
            super("help", "Show /xperm help");
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> executeAsync(@Nonnull CommandContext ctx) {
            ctx.sender().sendMessage(Message.raw("LordeviaPermissions - /xperm commands"));
            ctx.sender().sendMessage(Message.raw("/xperm whoami"));
            ctx.sender().sendMessage(Message.raw("/xperm groups"));
            ctx.sender().sendMessage(Message.raw("/xperm reload (needs xperm.reload)"));
            ctx.sender().sendMessage(Message.raw("/xperm user get <uuid>"));
            ctx.sender().sendMessage(Message.raw("/xperm user setgroup <uuid> <group> (needs xperm.user.setgroup)"));
            ctx.sender().sendMessage(Message.raw("/xperm user perm add <uuid> <perm> (needs xperm.user.perm.add)"));
            ctx.sender().sendMessage(Message.raw("/xperm user perm del <uuid> <perm> (needs xperm.user.perm.del)"));
            ctx.sender().sendMessage(Message.raw("/xperm group perm add <group> <perm> (needs xperm.group.perm.add)"));
            ctx.sender().sendMessage(Message.raw("/xperm group perm del <group> <perm> (needs xperm.group.perm.del)"));
            return CompletableFuture.completedFuture(null);
        }
    }

    // -------------------------------------------------------------------------
    // /xperm whoami
    // -------------------------------------------------------------------------

    static class WhoAmI extends AbstractAsyncCommand {
        private final LordeviaPermissions plugin;

        public WhoAmI(LordeviaPermissions plugin) {
            super("whoami", "Show your current group");
            this.plugin = plugin;
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> executeAsync(@Nonnull CommandContext ctx) {
            // This command does not use isConsole. Any sender whose UUID lookup yields null gets
            // the console message.
            UUID u = senderUuid(ctx);
            if (u == null) return ok(ctx, "Sender has no UUID (console).");

            String group;
            // An admin UUID is reported as Admin whatever group is stored, matching what
            // onPlayerReady enforces.
            if (plugin.getConfig().isAdminUuid(u)) {
                group = "Admin";
            } else {
                group = plugin.getUserStore().getGroup(u);
                // A stored empty string is shown as the default group, just like a missing entry.
                if (group == null || group.isEmpty()) group = plugin.getConfig().getDefaultGroup();
            }
            return ok(ctx, "You are in group: " + group + " (" + u + ")");
        }
    }

    // -------------------------------------------------------------------------
    // /xperm groups
    // -------------------------------------------------------------------------

    static class Groups extends AbstractAsyncCommand {
        private final LordeviaPermissions plugin;

        public Groups(LordeviaPermissions plugin) {
            super("groups", "List all groups");
            this.plugin = plugin;
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> executeAsync(@Nonnull CommandContext ctx) {
            // Names are joined with ", " in whatever order getGroupNames returns them.
            return ok(ctx, "Groups: " + String.join(", ", plugin.getConfig().getGroupNames()));
        }
    }

    // -------------------------------------------------------------------------
    // /xperm reload  (perm: xperm.reload) [console always allowed]
    // -------------------------------------------------------------------------

    static class Reload extends AbstractAsyncCommand {
        private final LordeviaPermissions plugin;

        public Reload(LordeviaPermissions plugin) {
            super("reload", "Reload xperm.properties + users.properties");
            this.plugin = plugin;
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> executeAsync(@Nonnull CommandContext ctx) {
            // Console senders always pass this check, so a reload from the console cannot be
            // locked out by a broken config.
            if (!hasPerm(plugin, ctx, "xperm.reload")) return err(ctx, "No permission. Need xperm.reload");
            plugin.reloadAll();
            return ok(ctx, "Reloaded config + user store.");
        }
    }

    // -------------------------------------------------------------------------
    // /xperm user ...
    // -------------------------------------------------------------------------

    static class User extends AbstractCommandCollection {
        /**
         * Groups the user leaves under "user", giving paths such as /xperm user perm add <uuid>
         * <perm>.
         */
        public User(LordeviaPermissions plugin) {
            super("user", "User operations");
            addSubCommand(new UserGet(plugin));
            addSubCommand(new UserSetGroup(plugin));
            addSubCommand(new UserPerm(plugin));
        }
    }

    static class UserGet extends AbstractAsyncCommand {
        private final LordeviaPermissions plugin;
        private final RequiredArg<UUID> uuidArg;

        public UserGet(LordeviaPermissions plugin) {
            super("get", "Show group + user perms for a UUID");
            this.plugin = plugin;
            // The argument handle is kept as a field and read with ctx.get during execution.
            // ArgTypes.UUID makes the framework deliver a UUID value rather than raw text.
            this.uuidArg = withRequiredArg("uuid", "Target user UUID", ArgTypes.UUID);
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> executeAsync(@Nonnull CommandContext ctx) {
            // No permission check: any sender can look up any UUID's group and user perms.
            UUID u = ctx.get(uuidArg);
            String group = plugin.getUserStore().getGroup(u);
            if (group == null || group.isEmpty()) group = plugin.getConfig().getDefaultGroup();

            Set<String> perms = plugin.getUserStore().listUserPerms(u);

            ctx.sender().sendMessage(Message.raw("User: " + u));
            ctx.sender().sendMessage(Message.raw("Group: " + group));
            // An empty set prints "-" so the line never ends with a bare colon.
            ctx.sender().sendMessage(Message.raw("User perms: " + (perms.isEmpty() ? "-" : String.join(", ", perms))));
            return CompletableFuture.completedFuture(null);
        }
    }

    static class UserSetGroup extends AbstractAsyncCommand {
        private final LordeviaPermissions plugin;
        private final RequiredArg<UUID> uuidArg;
        private final RequiredArg<String> groupArg;

        public UserSetGroup(LordeviaPermissions plugin) {
            super("setgroup", "Set user's group by UUID");
            this.plugin = plugin;
            this.uuidArg = withRequiredArg("uuid", "Target user UUID", ArgTypes.UUID);
            this.groupArg = withRequiredArg("group", "Group name", ArgTypes.STRING);
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> executeAsync(@Nonnull CommandContext ctx) {
            if (!hasPerm(plugin, ctx, "xperm.user.setgroup")) return err(ctx, "No permission. Need xperm.user.setgroup");

            UUID u = ctx.get(uuidArg);
            String g = ctx.get(groupArg);

            // The group name is checked against the config before anything is written. The stored
            // value is g exactly as typed.
            if (!plugin.getConfig().isKnownGroup(g)) {
                return err(ctx, "Unknown group '" + g + "'. Use /xperm groups");
            }

            plugin.getUserStore().setGroup(u, g);
            // save() follows setGroup, the same pairing onPlayerReady uses.
            plugin.getUserStore().save();
            return ok(ctx, "Set " + u + " -> group " + g);
        }
    }

    static class UserPerm extends AbstractCommandCollection {
        public UserPerm(LordeviaPermissions plugin) {
            super("perm", "Manage user perms");
            addSubCommand(new UserPermAdd(plugin));
            addSubCommand(new UserPermDel(plugin));
        }
    }

    static class UserPermAdd extends AbstractAsyncCommand {
        private final LordeviaPermissions plugin;
        private final RequiredArg<UUID> uuidArg;
        private final RequiredArg<String> permArg;

        public UserPermAdd(LordeviaPermissions plugin) {
            super("add", "Add a permission to a user (UUID)");
            this.plugin = plugin;
            this.uuidArg = withRequiredArg("uuid", "Target user UUID", ArgTypes.UUID);
            this.permArg = withRequiredArg("perm", "Permission node", ArgTypes.STRING);
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> executeAsync(@Nonnull CommandContext ctx) {
            if (!hasPerm(plugin, ctx, "xperm.user.perm.add")) return err(ctx, "No permission. Need xperm.user.perm.add");

            UUID u = ctx.get(uuidArg);
            String perm = ctx.get(permArg);

            // The boolean picks the reply, so adding a node the user already has gives "No change"
            // instead of "Added".
            boolean changed = plugin.getUserStore().addUserPerm(u, perm);
            return ok(ctx, changed ? "Added " + perm + " to " + u : "No change (already had " + perm + ")");
        }
    }

    static class UserPermDel extends AbstractAsyncCommand {
        private final LordeviaPermissions plugin;
        private final RequiredArg<UUID> uuidArg;
        private final RequiredArg<String> permArg;

        public UserPermDel(LordeviaPermissions plugin) {
            super("del", "Remove a permission from a user (UUID)");
            this.plugin = plugin;
            this.uuidArg = withRequiredArg("uuid", "Target user UUID", ArgTypes.UUID);
            this.permArg = withRequiredArg("perm", "Permission node", ArgTypes.STRING);
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> executeAsync(@Nonnull CommandContext ctx) {
            if (!hasPerm(plugin, ctx, "xperm.user.perm.del")) return err(ctx, "No permission. Need xperm.user.perm.del");

            UUID u = ctx.get(uuidArg);
            String perm = ctx.get(permArg);

            // False from removeUserPerm, for example when the node was never present, gives the
            // "No change" reply.
            boolean changed = plugin.getUserStore().removeUserPerm(u, perm);
            return ok(ctx, changed ? "Removed " + perm + " from " + u : "No change (didn't have " + perm + ")");
        }
    }

    // -------------------------------------------------------------------------
    // /xperm group ...
    // -------------------------------------------------------------------------

    static class Group extends AbstractCommandCollection {
        /**
         * The only child is "perm", so group commands read /xperm group perm add <group> <perm> or
         * del.
         */
        public Group(LordeviaPermissions plugin) {
            super("group", "Group operations");
            addSubCommand(new GroupPerm(plugin));
        }
    }

    static class GroupPerm extends AbstractCommandCollection {
        public GroupPerm(LordeviaPermissions plugin) {
            super("perm", "Manage group perms");
            addSubCommand(new GroupPermAdd(plugin));
            addSubCommand(new GroupPermDel(plugin));
        }
    }

    static class GroupPermAdd extends AbstractAsyncCommand {
        private final LordeviaPermissions plugin;
        private final RequiredArg<String> groupArg;
        private final RequiredArg<String> permArg;

        public GroupPermAdd(LordeviaPermissions plugin) {
            super("add", "Add perm to group (writes xperm.properties)");
            this.plugin = plugin;
            this.groupArg = withRequiredArg("group", "Group name", ArgTypes.STRING);
            this.permArg = withRequiredArg("perm", "Permission node", ArgTypes.STRING);
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> executeAsync(@Nonnull CommandContext ctx) {
            // The permission check comes before group validation, so a sender without rights gets
            // only the permission error.
            if (!hasPerm(plugin, ctx, "xperm.group.perm.add")) return err(ctx, "No permission. Need xperm.group.perm.add");

            String g = ctx.get(groupArg);
            String perm = ctx.get(permArg);

            if (!plugin.getConfig().isKnownGroup(g)) {
                return err(ctx, "Unknown group '" + g + "'. Use /xperm groups");
            }

            // Unlike the user commands, this writes to the group definitions in the config; the
            // returned boolean drives the reply.
            boolean changed = plugin.getConfig().addGroupPerm(g, perm);
            return ok(ctx, changed ? "Added " + perm + " to group " + g : "No change (already had " + perm + ")");
        }
    }

    static class GroupPermDel extends AbstractAsyncCommand {
        private final LordeviaPermissions plugin;
        private final RequiredArg<String> groupArg;
        private final RequiredArg<String> permArg;

        public GroupPermDel(LordeviaPermissions plugin) {
            super("del", "Remove perm from group (writes xperm.properties)");
            this.plugin = plugin;
            this.groupArg = withRequiredArg("group", "Group name", ArgTypes.STRING);
            this.permArg = withRequiredArg("perm", "Permission node", ArgTypes.STRING);
        }

        @Nonnull
        @Override
        protected CompletableFuture<Void> executeAsync(@Nonnull CommandContext ctx) {
            if (!hasPerm(plugin, ctx, "xperm.group.perm.del")) return err(ctx, "No permission. Need xperm.group.perm.del");

            String g = ctx.get(groupArg);
            String perm = ctx.get(permArg);

            // The same known-group check as add, so a typo in the group name changes nothing.
            if (!plugin.getConfig().isKnownGroup(g)) {
                return err(ctx, "Unknown group '" + g + "'. Use /xperm groups");
            }

            // False from removeGroupPerm produces the "didn't have" reply rather than an error.
            boolean changed = plugin.getConfig().removeGroupPerm(g, perm);
            return ok(ctx, changed ? "Removed " + perm + " from group " + g : "No change (didn't have " + perm + ")");
        }
    }
}
