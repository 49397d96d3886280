/*
 * Serves test files from a local HTTP server, builds manifest entries for them and drives a game
 * client step by step for the updater tests. url registers bytes under a name in the shared FILES
 * map and starts the server the first time it is called. mod wraps that URL with the SHA-512 of
 * the same bytes into a manifest entry, and json turns a whole manifest into text. game, until,
 * texts, button and press tick, render and click the client through class_310, and preLaunch
 * writes the manifest and re-runs the preLaunch entrypoints. GATE is shared static state, so a
 * test that counts it down releases every "slow-" request that is waiting and every one after it.
 */
package dev.departed.cache.update;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.minecraft.*;
import net.minecraft.client.main.Main;

/** Shared by the updating tests: a loopback file server ("slow-" names wait for GATE), manifest entries, game driving. */
public final class Rig {
    /**
     * The count of one is dropped by a single countDown, and after that slow requests no longer
     * wait; until then each one waits at most 10 seconds.
     */
    public static final CountDownLatch GATE = new CountDownLatch(1);
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static HttpServer http;

    /**
     * Synchronized so concurrent first calls create only one server; after that the server and its
     * files live for the rest of the JVM, across tests.
     */
    public static synchronized String url(String name, byte[] data) throws Exception {
        if (http == null) {
            // Port 0 lets the OS pick a free port, which the returned URL reads back from
            // getAddress.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", ex -> {
                // Drops the leading slash, so a request for "/a.jar" looks up "a.jar".
                String n = ex.getRequestURI().getPath().substring(1);
                // A timeout or an interrupt is ignored, and the file is then served as usual.
                if (n.startsWith("slow-")) try { GATE.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) {}
                byte[] b = FILES.get(n);
                // A length of -1 sends the 404 with no body; for 200 the exact byte count is
                // declared before the body is written.
                ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
                if (b != null) ex.getResponseBody().write(b);
                ex.close();
            });
            // A cached pool gives each request its own thread, so a request parked on GATE does
            // not hold up the others.
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
        // Registering a name again replaces its bytes for every later request.
        FILES.put(name, data);
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
    }

    public static String sha512(byte[] data) throws Exception {
        // Lowercase hex, 128 characters for the 64-byte digest.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(data));
    }

    /** A managed mod: {id}.jar, version 1.0. */
    public static Map<String, Object> mod(String id, String url, String sha512, String... loader) {
        // Copied into a HashMap because Map.of is immutable and "loader" may still be added;
        // Map.of also throws on a null url or sha512.
        Map<String, Object> m = new HashMap<>(Map.of("id", id, "name", id, "version", "1.0", "file", id + ".jar", "url", url, "sha512", sha512));
        // The "loader" key is present only when at least one loader is given.
        if (loader.length > 0) m.put("loader", List.of(loader));
        return m;
    }

    public static Map<String, Object> mod(String id, byte[] data, String... loader) throws Exception {
        // Served under the same name the entry's "file" field uses, so the hash matches what the
        // URL returns.
        return mod(id, url(id + ".jar", data), sha512(data), loader);
    }

    public static String json(Object o) { return new Gson().toJson(o); }

    public static Path dir() { return FabricLoader.getInstance().getGameDir(); }

    /** Starts the game and runs it until the loading overlay is gone. */
    public static class_310 game() throws Exception {
        class_310 mc = Main.createClient(new String[] {"--gameDir", dir().toString()});
        // Allows up to 400 ticks for method_18506 to return null, far more than the 90 that until
        // allows by default.
        until(mc, () -> mc.method_18506() == null, 400);
        return mc;
    }

    /** Ticks and renders until the condition holds: at most 90 ticks, short of the pack screen's restart countdown. */
    public static void until(class_310 mc, BooleanSupplier done) throws Exception { until(mc, done, 90); }

    static void until(class_310 mc, BooleanSupplier done, int ticks) throws Exception {
        // The condition is checked before each tick, so one that already holds costs no ticks;
        // each round ticks, renders and then sleeps 25 ms, so 90 rounds sleep about 2.25 s.
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++, Thread.sleep(25)) {
            mc.method_1574();
            mc.method_1523(true);
        }
        // Checked once more after the last round, so a condition met on the final tick still
        // passes.
        if (!done.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    public static List<String> texts(class_310 mc) {
        // Renders first so lastFrame holds the current state and not the frame from before the
        // last tick.
        mc.method_1523(true);
        return mc.lastFrame.texts();
    }

    public static class_4185 button(class_310 mc, String label) {
        // Takes the first child whose label equals the text exactly and throws
        // NoSuchElementException if there is none.
        return (class_4185) mc.field_1755.method_25396().stream()
                .filter(c -> c instanceof class_4185 b && b.method_25369().getString().equals(label)).findFirst().orElseThrow();
    }

    /** Clicks the button through the open screen. */
    public static void press(class_310 mc, String label) {
        class_4185 b = button(mc, label);
        // Clicks one pixel inside the button's top-left corner; a button at (100, 50) is clicked
        // at (101, 51).
        mc.field_1755.method_25402(new class_11909(b.method_46426() + 1, b.method_46427() + 1, 0), false);
    }

    /** Caches the manifest and runs the updater's preLaunch entrypoint again, as the next launch would. */
    public static void preLaunch(Object manifest) throws Exception {
        // Creates config/departed if it is missing and overwrites any manifest.json already there.
        Files.writeString(Files.createDirectories(dir().resolve("config/departed")).resolve("manifest.json"), json(manifest));
        // Cleared before the entrypoints run, so they see it as false.
        PackInstaller.finished = false;
        // With the loader shown here, instances are cached by class name, so this calls the same
        // entrypoint objects the first launch created.
        FabricLoader.getInstance().getEntrypoints("preLaunch", PreLaunchEntrypoint.class).forEach(PreLaunchEntrypoint::onPreLaunch);
    }
}
