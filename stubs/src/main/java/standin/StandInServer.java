// Stand-in for the Hytale server's start: loads the plug-in named by manifest.json on the classpath,
// then reads console lines until EOF (join, chat, cmd) and prints what players are sent.
package standin;

import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.ConsoleSender;
import com.hypixel.hytale.server.core.event.events.player.PlayerChatEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static final String USAGE = "Input: join <uuid> <name> | chat <name> <text> | cmd <name|console> <command line>";

    private StandInServer() {}

    /** Argument --no-command-registry: the server has no command registry. */
    public static void main(String[] args) throws Exception {
        boolean commandRegistry = !Arrays.asList(args).contains("--no-command-registry");
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out, commandRegistry);
    }

    public static void run(BufferedReader in, PrintStream out, boolean commandRegistry) throws Exception {
        CommandRegistry commands = new CommandRegistry(commandRegistry);
        EventRegistry events = new EventRegistry();
        JavaPlugin plugin = (JavaPlugin) Class.forName(manifestMain())
            .getConstructor(JavaPluginInit.class)
            .newInstance(new JavaPluginInit(logger(out), commands, events));
        plugin.start();

        Map<String, PlayerRef> online = new HashMap<>();
        CommandSender console = new ConsoleSender(out);
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty()) continue;
            if (words.length < 3) {
                out.println(USAGE);
                continue;
            }
            switch (words[0]) {
                case "join": {
                    UUID uuid;
                    try {
                        uuid = UUID.fromString(words[1]);
                    } catch (IllegalArgumentException e) {
                        out.println("Not a UUID: " + words[1]);
                        break;
                    }
                    PlayerRef player = new PlayerRef(uuid, words[2], out);
                    online.put(player.getUsername(), player);
                    events.fire(new PlayerReadyEvent(player));
                    break;
                }
                case "chat": {
                    PlayerRef player = online.get(words[1]);
                    if (player == null) {
                        out.println("No player online named " + words[1]);
                        break;
                    }
                    PlayerChatEvent event = new PlayerChatEvent(player, words[2]);
                    events.fire(event);
                    if (!event.isCancelled()) out.println("[chat] " + event.getFormatter().format(player, words[2]));
                    break;
                }
                case "cmd": {
                    CommandSender sender = words[1].equals("console") ? console : online.get(words[1]);
                    if (sender == null) out.println("No player online named " + words[1]);
                    else commands.dispatch(sender, words[2]);
                    break;
                }
                default:
                    out.println(USAGE);
            }
        }
    }

    private static String manifestMain() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/manifest.json")) {
            if (in == null) throw new IllegalStateException("No manifest.json on the classpath");
            Matcher m = Pattern.compile("\"Main\"\\s*:\\s*\"([^\"]+)\"")
                .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("manifest.json names no Main");
            return m.group(1);
        }
    }

    /** The plug-in's log lines print as "[LEVEL] message". */
    private static Logger logger(PrintStream out) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }
}
