/*
 * Sets up the permission plugin: on setup it loads the config and the user store from the mod
 * folder, registers the /xperm command tree, and hooks player-ready and chat events. The ready
 * handler assigns groups. Admin UUIDs are forced into Admin, and players with no stored group get
 * the default group once. The chat handler formats messages first. If command registration failed,
 * it also answers and tries to cancel chat lines starting with "/xperm". hasPerm resolves access
 * from the admin list, then per-user perms, then group perms. Event registration and event getters
 * go through reflection so that differing method names in the server API can still be matched.
 * Config and store are null until setup() runs, so getters and hasPerm depend on it.
 */
package de.lordevia.permissions;

import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.event.events.player.PlayerChatEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import de.lordevia.permissions.commands.XPermCommands;
import de.lordevia.permissions.config.XPermConfig;
import de.lordevia.permissions.storage.UserStore;
import de.lordevia.permissions.util.ChatFormatter;
import de.lordevia.permissions.util.LogAdapter;
import de.lordevia.permissions.util.PermMatcher;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public class LordeviaPermissions extends JavaPlugin {

    /**
     * Relative path, so Path.of resolves it against the server process's working directory.
     */
    public static final String MOD_FOLDER  = "mods/de.lordevia_LordeviaPermissions";
    public static final String CFG_FILE    = "xperm.properties";
    public static final String USERS_FILE  = "users.properties";

    /**
     * Assigned in setup(), not in the constructor, so get() returns null until setup has run.
     */
    private static LordeviaPermissions instance;

    private final LogAdapter log;

    private XPermConfig config;
    private UserStore userStore;

    /**
     * Read by onPlayerChat: false switches on the chat-intercept answer for "/xperm" lines.
     */
    private boolean commandRegistryOk = false;

    public LordeviaPermissions(JavaPluginInit init) {
        super(init);
        this.log = LogAdapter.of(getLogger());
    }

    public static LordeviaPermissions get() { return instance; }

    public XPermConfig getConfig() { return config; }
    public UserStore getUserStore() { return userStore; }
    public boolean isCommandRegistryOk() { return commandRegistryOk; }

    @Override
    protected void setup() {
        instance = this;

        Path modFolder = Path.of(MOD_FOLDER);
        this.config = new XPermConfig(log, modFolder, CFG_FILE);
        // Called before load() so the properties file is provided from the bundled resource before
        // the config reads it.
        this.config.ensureExistsFromResource("/xperm.default.properties");
        this.config.load();

        // The user file lives in the same mod folder as the config, so both share one base
        // directory.
        this.userStore = new UserStore(log, modFolder.resolve(USERS_FILE));
        this.userStore.ensureExists();
        this.userStore.load();

        // Catching Throwable also covers linkage errors such as NoSuchMethodError when the command
        // API differs, and the flag then records the failure for the chat fallback.
        try {
            getCommandRegistry().registerCommand(new XPermCommands(this));
            this.commandRegistryOk = true;
            log.info("[XPerm] /xperm registered via CommandRegistry.");
        } catch (Throwable t) {
            this.commandRegistryOk = false;
            log.warn("[XPerm] CommandRegistry not available. /xperm fallback will try chat intercept.", t);
        }

        // Auto-group + Admin UUID auf Join/Ready
        try {
            // registerEvent logs its own "no matching method" case; this catch only handles errors
            // thrown outside its reflection attempts.
            registerEvent(PlayerReadyEvent.class, this::onPlayerReady);
        } catch (Throwable t) {
            log.warn("[XPerm] Could not register PlayerReadyEvent.", t);
        }

        // Chat formatting + optional "/xperm" fallback (nur wenn keine CommandRegistry available)
        try {
            registerEvent(PlayerChatEvent.class, this::onPlayerChat);
        } catch (Throwable t) {
            log.warn("[XPerm] Could not register PlayerChatEvent.", t);
        }

        log.info("[XPerm] Setup complete.");
    }

    /**
     * Runs on every ready event, but writes only in two cases: an admin UUID whose stored group is
     * not Admin, or a player with no stored group. Any other player's existing group is left
     * unchanged.
     */
    private void onPlayerReady(PlayerReadyEvent event) {
        try {
            PlayerRef player = tryGetPlayerRef(event);
            if (player == null) return;

            UUID uuid = player.getUuid();
            if (uuid == null) return;

            String currentGroup = userStore.getGroup(uuid);

            // Admin-UUID -> Admin (einmalig setzen)
            if (config.isAdminUuid(uuid)) {
                // The comparison ignores case, so a stored "admin" counts as Admin and causes no
                // rewrite or save.
                if (currentGroup == null || !currentGroup.equalsIgnoreCase("Admin")) {
                    userStore.setGroup(uuid, "Admin");
                    userStore.save();
                    if (config.isDebug()) log.info("[XPerm] Admin-UUID: " + player.getUsername() + " -> Admin");
                }
                // Returning here means an admin UUID never falls through to the default-group
                // assignment.
                return;
            }

            // First-join -> Default-Group (wiederholt NICHT)
            if (currentGroup == null) {
                // The default is read at first join and stored, so later changes to the configured
                // default do not move players who already have an entry.
                String def = config.getDefaultGroup();
                userStore.setGroup(uuid, def);
                userStore.save();
                if (config.isDebug()) log.info("[XPerm] First-Join: " + player.getUsername() + " -> " + def);
            }

        } catch (Throwable t) {
            log.warn("[XPerm] onPlayerReady failed.", t);
        }
    }

    /**
     * Formatting runs for every chat message before the fallback check, so even an intercepted
     * "/xperm" line is formatted first.
     */
    private void onPlayerChat(PlayerChatEvent event) {
        try {
            // Format chat -> Server verteilt anschließend
            ChatFormatter.apply(event, config, userStore);

            // Fallback: nur wenn KEINE CommandRegistry da ist
            if (!commandRegistryOk) {
                String content = tryGetChatContent(event);
                // The prefix test matches any message beginning with these six characters,
                // including "/xpermfoo".
                if (content != null && content.startsWith("/xperm")) {
                    if (event.getSender() != null) {
                        event.getSender().sendMessage(Message.raw("[XPerm] CommandRegistry nicht verf\u00fcgbar \u2013 bitte Server-Version/API pr\u00fcfen."));
                    }
                    // Tries to stop the line from being handled as normal chat; tryCancelEvent
                    // swallows failures, so the message may still go through if neither cancel
                    // method exists.
                    tryCancelEvent(event);
                }
            }
        } catch (Throwable t) {
            log.warn("[XPerm] onPlayerChat failed.", t);
        }
    }

    /**
     * Config is re-read first, then users; neither load is guarded here, so an exception
     * propagates to the caller.
     */
    public void reloadAll() {
        this.config.load();
        this.userStore.load();
    }

    // -------------------------------------------------------------------------
    // Event registry compatibility (API drift)
    // -------------------------------------------------------------------------

    private <E> void registerEvent(Class<E> eventClass, Consumer<E> handler) {
        // Tries registerGlobal(Class, Consumer), then register(Class, Consumer), then the priority
        // overloads, and stops at the first attempt that reports true.
        EventRegistry r = getEventRegistry();

        // Try common method names first
        if (invokeRegister(r, "registerGlobal", eventClass, handler)) return;
        if (invokeRegister(r, "register", eventClass, handler)) return;

        // Fallback: priority short/enum as first arg (0 / NORMAL)
        if (invokeRegisterWithPriority(r, eventClass, handler)) return;

        // Reached only when every attempt found no matching method; an existing method that threw
        // stops the chain earlier.
        log.warn("[XPerm] Could not register event handler for " + eventClass.getName() + " (no matching method found)");
    }

    /**
     * getMethod finds only public methods whose parameters are exactly (Class, Consumer). It
     * returns false only when no such method exists, so the caller moves on. Any other outcome
     * returns true.
     */
    private boolean invokeRegister(Object target, String methodName, Class<?> eventClass, Consumer<?> handler) {
        try {
            Method m = target.getClass().getMethod(methodName, Class.class, Consumer.class);
            m.invoke(target, eventClass, handler);
            if (config != null && config.isDebug()) {
                log.info("[XPerm] Registered event via " + methodName + ": " + eventClass.getSimpleName());
            }
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (Throwable t) {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the logged throwable carries the real cause.
            log.warn("[XPerm] Failed to register event via " + methodName + " for " + eventClass.getSimpleName() + ": " + t.getMessage(), t);
            // If the method exists but failed, don't silently try other overloads
            return true;
        }
    }

    /**
     * Tries register(short, Class, Consumer) with priority 0, then register(EventPriority, Class,
     * Consumer) with the enum constant NORMAL.
     */
    private boolean invokeRegisterWithPriority(Object target, Class<?> eventClass, Consumer<?> handler) {
        // Try (short priority = 0, Class, Consumer)
        try {
            // short.class matches only a parameter declared as primitive short, not a boxed Short.
            Method m = target.getClass().getMethod("register", short.class, Class.class, Consumer.class);
            m.invoke(target, (short) 0, eventClass, handler);
            if (config != null && config.isDebug()) {
                log.info("[XPerm] Registered event via register(short,...): " + eventClass.getSimpleName());
            }
            return true;
        } catch (NoSuchMethodException ignored) {
            // fallthrough
        } catch (Throwable t) {
            log.warn("[XPerm] Failed to register event via register(short,...) for " + eventClass.getSimpleName() + ": " + t.getMessage(), t);
            // As in invokeRegister, an existing overload that failed ends the chain instead of
            // letting the enum variant register the handler a second time.
            return true;
        }

        // Try (EventPriority priority, Class, Consumer) where priority is enum NORMAL
        try {
            // If the enum class is not on the classpath, ClassNotFoundException lands in the catch
            // below and the method returns false.
            Class<?> prio = Class.forName("com.hypixel.hytale.server.event.EventPriority");
            Method m = target.getClass().getMethod("register", prio, Class.class, Consumer.class);
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object normal = Enum.valueOf((Class<Enum>) prio, "NORMAL");
            m.invoke(target, normal, eventClass, handler);
            if (config != null && config.isDebug()) {
                log.info("[XPerm] Registered event via register(EventPriority,...): " + eventClass.getSimpleName());
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // -------------------------------------------------------------------------
    // Permission logic (simple + robust)
    // -------------------------------------------------------------------------

    /**
     * Perm-Logik (simpel & stabil):
     * - Admin-UUID => immer erlaubt
     * - User-Perms (users.properties) => erlaubt bei Treffer
     * - Group-Perms (config) => erlaubt bei Treffer
     *
     * @param uuid Player UUID (null => allowed, nur für Console gedacht)
     * @param perm Permission node (blank => not permitted)
     * @return true if permitted
     */
    public boolean hasPerm(UUID uuid, String perm) {
        if (perm == null || perm.trim().isEmpty()) return false;
        if (uuid == null) return true; // console

        // Checks run in a fixed order and the first match grants access; there are no deny
        // entries. For example, a player with no user perms and no stored group is checked against
        // the default group's perms.
        if (config.isAdminUuid(uuid)) return true;

        Set<String> userPerms = userStore.listUserPerms(uuid);
        if (PermMatcher.matchesAny(userPerms, perm)) return true;

        String group = userStore.getGroup(uuid);
        // Same default-group fallback as onPlayerReady uses, so a player who never triggered a
        // ready event still resolves to the default group.
        if (group == null) group = config.getDefaultGroup();

        Set<String> groupPerms = config.getGroupFormat(group).perms;

        return PermMatcher.matchesAny(groupPerms, perm);
    }

    // -------------------------------------------------------------------------
    // Reflection helpers (API drift)
    // -------------------------------------------------------------------------

    private static PlayerRef tryGetPlayerRef(Object eventOrSender) {
        // Tries getPlayer(), then getSender(). If getPlayer exists but returns something other
        // than a PlayerRef, the getSender attempt still runs; all reflection errors are swallowed.
        if (eventOrSender == null) return null;

        try {
            Method m = eventOrSender.getClass().getMethod("getPlayer");
            Object p = m.invoke(eventOrSender);
            if (p instanceof PlayerRef) return (PlayerRef) p;
        } catch (Exception ignored) { }

        try {
            Method m = eventOrSender.getClass().getMethod("getSender");
            Object s = m.invoke(eventOrSender);
            return (s instanceof PlayerRef) ? (PlayerRef) s : null;
        } catch (Exception ignored) { }

        return null;
    }

    private static String tryGetChatContent(PlayerChatEvent event) {
        if (event == null) return null;

        // Getters are tried in order: getContent, getMessagePlain, getMessage. The first one that
        // exists wins, even when it returns null. For example, if getContent exists and returns
        // null, the result is null and the later getters are not tried.
        try {
            Method m = event.getClass().getMethod("getContent");
            Object v = m.invoke(event);
            return v == null ? null : String.valueOf(v);
        } catch (Exception ignored) { }

        try {
            Method m = event.getClass().getMethod("getMessagePlain");
            Object v = m.invoke(event);
            return v == null ? null : String.valueOf(v);
        } catch (Exception ignored) { }

        try {
            Method m = event.getClass().getMethod("getMessage");
            Object v = m.invoke(event);
            return v == null ? null : String.valueOf(v);
        } catch (Exception ignored) { }

        return null;
    }

    /**
     * Both attempts run independently. If the event has both setCancelled(boolean) and cancel(),
     * both are called.
     */
    private static void tryCancelEvent(PlayerChatEvent event) {
        if (event == null) return;

        try {
            Method m = event.getClass().getMethod("setCancelled", boolean.class);
            m.invoke(event, true);
        } catch (Exception ignored) { }

        try {
            Method m = event.getClass().getMethod("cancel");
            m.invoke(event);
        } catch (Exception ignored) { }
    }
}
