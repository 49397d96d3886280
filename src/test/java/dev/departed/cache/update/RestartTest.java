package dev.departed.cache.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** Job 6: the restart, the exit helper's operations after the game's process ends, and the relaunch. */
class RestartTest {
    static byte[] zip(Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (var e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
            }
        }
        return out.toByteArray();
    }

    /** The mod's jar, built from its classes with the given version. */
    static byte[] modJar(Path classes, String version) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                entries.put(classes.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
            }
        }
        entries.put("fabric.mod.json", new String(entries.get("fabric.mod.json"), UTF_8)
                .replaceFirst("\"version\": *\"[^\"]*\"", "\"version\": \"" + version + "\"").getBytes(UTF_8));
        return zip(entries);
    }

    static boolean await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(50);
        return done.getAsBoolean();
    }

    @Test
    void restartAppliesQueuedOperationsAndRelaunches() throws Exception {
        Path dir = Rig.dir().resolve("child"), mods = Files.createDirectories(dir.resolve("mods"));
        Path cfg = Files.createDirectories(dir.resolve("config/departed"));
        Path classes = FabricLoader.getInstance().getModContainer("departed").get().getOrigin().getPaths().get(0);
        Files.write(mods.resolve("departed.jar"), modJar(classes, "1.0.0"));
        Files.write(mods.resolve("xray.jar"), zip(Map.of("fabric.mod.json",
                "{\"schemaVersion\":1,\"id\":\"xray\",\"name\":\"X-Ray\",\"version\":\"1.0\"}".getBytes(UTF_8))));
        Files.write(mods.resolve("old.jar"), new byte[] {1});
        Files.writeString(cfg.resolve("installed.json"), "{\"old\":\"old.jar\"}");
        byte[] next = modJar(classes, "2.0");
        Files.writeString(cfg.resolve("manifest.json"), Rig.json(Map.of("blockedMods", List.of("xr*"),
                "mod", Map.of("version", "2.0", "url", Rig.url("departed-2.0.jar", next), "sha512", Rig.sha512(next)))));
        String cp = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(e -> !Path.of(e).toAbsolutePath().normalize().equals(classes)).collect(Collectors.joining(File.pathSeparator));
        Process game = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", cp,
                "net.fabricmc.loader.impl.launch.knot.KnotClient", "--gameDir", dir.toString())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("game.log").toFile()).start();
        long t0=System.currentTimeMillis();assertTrue(game.waitFor(40, TimeUnit.SECONDS), "the pack screen's countdown restarts the game");

System.out.println("DBG exit " + (System.currentTimeMillis()-t0));
        assertTrue(await(() -> Files.exists(mods.resolve("departed-2.0.jar")) && !Files.exists(mods.resolve("old.jar"))));
        assertArrayEquals(next, Files.readAllBytes(mods.resolve("departed-2.0.jar")));
        assertTrue(Files.exists(mods.resolve("xray.jar.disabled")));
        assertFalse(Files.exists(mods.resolve("xray.jar")) || Files.exists(mods.resolve("departed.jar")));
System.out.println("DBG ops " + (System.currentTimeMillis()-t0));
        Optional<ProcessHandle> again = Optional.empty();
        for (int i = 0; i < 100 && again.isEmpty(); i++, Thread.sleep(50)) {
            again = ProcessHandle.allProcesses().filter(p -> p.pid() != game.pid() && p.info().commandLine()
                    .filter(c -> c.contains(dir.toString()) && !c.contains("ExitOps")).isPresent()).findFirst();
        }
        try {
System.out.println("DBG found " + (System.currentTimeMillis()-t0));
            assertTrue(again.isPresent(), "the game is started again");
            assertTrue(await(() -> {
                try { return Files.readString(cfg.resolve("installed.json")).equals("{}"); } catch (Exception e) { return false; }
            }), "the relaunched game ran its pre-launch (the deleted mod leaves the state)");
System.out.println("DBG state " + (System.currentTimeMillis()-t0));
        } finally {
            again.ifPresent(ProcessHandle::destroy);
        }
    }

    @Test
    void exitHelperWaitsForTheGameThenAppliesEachOperation() throws Exception {
        Path d = Files.createDirectories(Rig.dir().resolve("ops"));
        for (String f : List.of("a", "old", "staged", "del", "keep")) Files.writeString(d.resolve(f), f);
        Path ops = d.resolve("ops.txt");
        Files.write(ops, List.of("MOVE\t" + d.resolve("a") + "\t" + d.resolve("b"),
                "SWAP\t" + d.resolve("old") + "\t" + d.resolve("staged") + "\t" + d.resolve("new"),
                "DELETE\t" + d.resolve("del"), "MOVE\t" + d.resolve("none") + "\t" + d.resolve("x"),
                "DELETE\t" + d.resolve("keep") + "\textra", "REMOVE\t" + d.resolve("keep")));
        Process game = new ProcessBuilder("sleep", "0.5").start();
        ExitOps.main(new String[] {Long.toString(game.pid()), ops.toString()});
        assertFalse(game.isAlive());
        assertEquals("a", Files.readString(d.resolve("b")));
        assertEquals("staged", Files.readString(d.resolve("new")));
        for (String gone : List.of("a", "old", "staged", "del", "x", "ops.txt")) assertFalse(Files.exists(d.resolve(gone)), gone);
        assertTrue(Files.exists(d.resolve("keep")));
    }
}
