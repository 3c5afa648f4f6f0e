package de.lordevia.permissions;

import standin.StandInServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/** Runs the stand-in server's start with the plug-in, in surefire's working folder under target/. */
final class StandIn {

    static final Path MOD = Path.of(LordeviaPermissions.MOD_FOLDER);
    static final Path CONFIG = MOD.resolve(LordeviaPermissions.CFG_FILE);
    static final Path USERS = MOD.resolve(LordeviaPermissions.USERS_FILE);
    static final String STEVE = "11111111-2222-3333-4444-555555555555";
    static final String ADMIN = "cccccccc-0000-0000-0000-000000000001";

    private StandIn() {}

    /** Deletes the mod folder; given lines are added to a copy of the default xperm.properties. */
    static void fresh(String... configLines) throws IOException {
        if (Files.exists(MOD)) {
            try (Stream<Path> files = Files.walk(MOD)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        if (configLines.length == 0) return;
        Files.createDirectories(MOD);
        Files.writeString(CONFIG, defaultConfig());
        Files.write(CONFIG, List.of(configLines), StandardOpenOption.APPEND);
    }

    static String defaultConfig() throws IOException {
        try (InputStream in = StandIn.class.getResourceAsStream("/xperm.default.properties")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String read(Path file) throws IOException {
        return Files.readString(file);
    }

    /** A hand edit, made when the start reaches it among the input lines. */
    static Runnable append(Path file, String line) {
        return () -> {
            try {
                Files.writeString(file, line + "\n", StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    static String run(Object... steps) throws Exception {
        return start(true, steps);
    }

    /** As on a server without a command registry (start argument --no-command-registry). */
    static String runWithoutCommandRegistry(Object... steps) throws Exception {
        return start(false, steps);
    }

    /** Feeds the input lines (and hand edits) to the start; returns all it printed. */
    private static String start(boolean commandRegistry, Object... steps) throws Exception {
        Iterator<Object> it = List.of(steps).iterator();
        BufferedReader in = new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() {
                while (it.hasNext()) {
                    Object step = it.next();
                    if (step instanceof Runnable) ((Runnable) step).run();
                    else return (String) step;
                }
                return null;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer.run(in, new PrintStream(out, true, StandardCharsets.UTF_8), commandRegistry);
        return out.toString(StandardCharsets.UTF_8);
    }
}
