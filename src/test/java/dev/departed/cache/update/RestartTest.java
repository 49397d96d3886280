/*
 * Tests the restart from end to end. A child game runs in its own process from jars built by jar()
 * and must restart itself, after which the ExitOps helper applies the queued file operations and
 * starts the game again. The second test calls ExitOps.main directly with a short-lived process
 * and an operations file. It checks that the helper waits for that process and applies only the
 * well-formed lines.
 */
package dev.departed.cache.update;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.*;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** The restart, the exit helper's operations once the game's process has ended, and the relaunch. */
class RestartTest {
    /** A jar of the classes (if any) with this fabric.mod.json. */
    static void jar(Path jar, Path classes, String modJson) throws Exception {
        // Opens the jar as a zip file system, creating it if absent. skip(1) drops the classes
        // root that walk yields first, and fabric.mod.json is written last with TRUNCATE_EXISTING
        // so it replaces the copied one.
        try (FileSystem fs = FileSystems.newFileSystem(jar, Map.of("create", "true"))) {
            if (classes != null) try (Stream<Path> files = Files.walk(classes)) {
                for (Path f : (Iterable<Path>) files.skip(1)::iterator) Files.copy(f, fs.getPath(classes.relativize(f).toString()));
            }
            Files.writeString(fs.getPath("fabric.mod.json"), modJson, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        }
    }

    static boolean await(BooleanSupplier done) throws Exception {
        // Tries 300 times, 50 ms apart, then checks once more and returns that result.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(50);
        return done.getAsBoolean();
    }

    @Test
    void restartAppliesQueuedOperationsAndRelaunches() throws Exception {
        Path dir = Rig.dir().resolve("child"), mods = Files.createDirectories(dir.resolve("mods"));
        Path cfg = Files.createDirectories(dir.resolve("config/departed")), state = cfg.resolve("installed.json");
        // This is the departed mod's own class directory, and its fabric.mod.json serves for both
        // the current jar and the 2.0 jar.
        Path classes = FabricLoader.getInstance().getModContainer("departed").get().getOrigin().getPaths().get(0);
        String modJson = Files.readString(classes.resolve("fabric.mod.json"));
        jar(mods.resolve("departed.jar"), classes, modJson);
        jar(mods.resolve("xray.jar"), null, "{\"id\":\"xray\",\"name\":\"X-Ray\",\"version\":\"1.0\"}");
        Files.write(mods.resolve("old.jar"), new byte[] {1});
        // installed.json records old as installed from old.jar; the jar must be gone after the
        // restart and the entry gone after the relaunch.
        Files.writeString(state, "{\"old\":\"old.jar\"}");
        // Rewriting the version field makes next.jar a 2.0 build, whose bytes and hash the
        // manifest offers as the mod update.
        jar(dir.resolve("next.jar"), classes, modJson.replaceFirst("\"version\": *\"[^\"]*\"", "\"version\": \"2.0\""));
        byte[] next = Files.readAllBytes(dir.resolve("next.jar"));
        // xr* in blockedMods matches the xray jar, which the restart must rename to .disabled.
        Files.writeString(cfg.resolve("manifest.json"), Rig.json(Map.of("blockedMods", List.of("xr*"),
                "mod", Map.of("version", "2.0", "url", Rig.url("departed-2.0.jar", next), "sha512", Rig.sha512(next)))));
        // The class directory is filtered out of the child's class path, so departed is found only
        // through mods/departed.jar.
        String cp = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(e -> !Path.of(e).toAbsolutePath().normalize().equals(classes)).collect(Collectors.joining(File.pathSeparator));
        Process game = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", cp,
                "net.fabricmc.loader.impl.launch.knot.KnotClient", "--gameDir", dir.toString())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("game.log").toFile()).start();
        // The child gets 60 seconds to end by itself and is killed if it overruns, so a failure
        // leaves no process behind.
        boolean ended = game.waitFor(60, TimeUnit.SECONDS);
        if (!ended) game.destroyForcibly();
        assertTrue(ended, "the pack screen's countdown restarts the game");

        Optional<ProcessHandle> again = Optional.empty(); // the exit helper applies the operations, then relaunches
        // Finds the relaunched game as any process other than the child whose command line names
        // the child directory and is not ExitOps. It polls up to 200 times, 50 ms apart.
        for (int i = 0; i < 200 && again.isEmpty(); i++, Thread.sleep(50)) {
            again = ProcessHandle.allProcesses().filter(p -> p.pid() != game.pid() && p.info().commandLine()
                    .filter(c -> c.contains(dir.toString()) && !c.contains("ExitOps")).isPresent()).findFirst();
        }
        try {
            assertTrue(again.isPresent(), "the game is started again");
            assertArrayEquals(next, Files.readAllBytes(mods.resolve("departed-2.0.jar")));
            assertTrue(Files.exists(mods.resolve("xray.jar.disabled")));
            assertFalse(Files.exists(mods.resolve("xray.jar")) || Files.exists(mods.resolve("departed.jar")) || Files.exists(mods.resolve("old.jar")));
            // installed.json becomes {} only once the relaunched game's pre-launch has run, so it
            // is polled rather than read once.
            assertTrue(await(() -> { try { return Files.readString(state).equals("{}"); } catch (IOException e) { return false; } }),
                    "the relaunched game ran its pre-launch (the deleted mod left the state)");
        } finally {
            // The relaunched game is destroyed whether the assertions pass or fail.
            again.ifPresent(ProcessHandle::destroy);
        }
    }

    @Test
    void exitHelperWaitsForTheGameThenAppliesEachOperation() throws Exception {
        Path d = Files.createDirectories(Rig.dir().resolve("ops")), ops = d.resolve("ops.txt");
        for (String f : List.of("a", "old", "staged", "del", "keep")) Files.writeString(d.resolve(f), f);
        // Writes one tab-separated operation per line: a MOVE, a SWAP of old for staged at new, a
        // DELETE, a MOVE with a missing source, a DELETE with an extra field and an unknown REMOVE
        // verb. The last two must leave keep in place.
        Files.write(ops, List.of("MOVE\t" + d.resolve("a") + "\t" + d.resolve("b"),
                "SWAP\t" + d.resolve("old") + "\t" + d.resolve("staged") + "\t" + d.resolve("new"),
                "DELETE\t" + d.resolve("del"), "MOVE\t" + d.resolve("none") + "\t" + d.resolve("x"),
                "DELETE\t" + d.resolve("keep") + "\textra", "REMOVE\t" + d.resolve("keep")));
        // A real process that lives half a second. ExitOps.main receives its pid and returns only
        // after the process has ended.
        Process game = new ProcessBuilder("sleep", "0.5").start();
        ExitOps.main(new String[] {Long.toString(game.pid()), ops.toString()});
        assertFalse(game.isAlive());
        assertEquals("a", Files.readString(d.resolve("b")));
        assertEquals("staged", Files.readString(d.resolve("new")));
        // x never appears because its MOVE source is missing, and ops.txt itself is deleted once
        // it has been applied.
        for (String gone : List.of("a", "old", "staged", "del", "x", "ops.txt")) assertFalse(Files.exists(d.resolve(gone)), gone);
        assertTrue(Files.exists(d.resolve("keep")));
    }
}
