package dev.departed.cache.update;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiPredicate;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs before every launch (Fabric PreLaunchEntrypoint). Applies the cached
 * manifest's policy, syncs the pack (see PackInstaller) and updates the
 * Departed mod and shader pack, with jar changes applied by an exit helper.
 */
public final class DepartedUpdater implements PreLaunchEntrypoint {
    public static final Logger LOGGER = LoggerFactory.getLogger("departed");

    private static final String MOD_ID = "departed";
    /** Hosts trusted as Departed servers; overridable via the departed.trustedHosts system property. */
    private static final List<String> TRUSTED_HOSTS =
            List.of(System.getProperty("departed.trustedHosts", "host.example").toLowerCase(Locale.ROOT).split(","));
    private static final Set<String> PROTECTED_MODS = Set.of(MOD_ID, "minecraft", "java", "fabricloader");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(4)).followRedirects(HttpClient.Redirect.NORMAL).build();

    /** Loaded mods that are blocked and will be disabled on exit. */
    public static volatile List<String> blockedLoadedMods = List.of();

    /** this version's shader file; set by applyPolicy. */
    public static volatile String shaderFile = "DepartedPhoton.zip";
    /** a fresh shader pack was written to disk and should be reloaded. */
    public static volatile boolean shaderReloadPending;
    public static volatile String pendingUpdateVersion;

    private static final List<String> exitOps = new ArrayList<>();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "departed-updater");
        t.setDaemon(true);
        return t;
    });

    private static Path configDir;
    /** Relaunch command set by restartGame, used by the exit helper. */
    private static volatile List<String> relaunch;
    /** fetches the requested file from the connected server into the temp path, or returns false. */
    public static volatile BiPredicate<String, Path> serverFetcher;
    public static volatile boolean connectedToDeparted;

    @Override
    public void onPreLaunch() {
        try {
            configDir = FabricLoader.getInstance().getConfigDir().resolve("departed");
            Files.createDirectories(configDir);

            // Install the exit helper hook early so queued file operations
            // are applied when the game shuts down.
            Runtime.getRuntime().addShutdownHook(new Thread(DepartedUpdater::runExitOps, "departed-exit-ops"));

            ClientManifest manifest = loadCachedManifest();
            applyPolicy(manifest);
            // Fix a disallowed shader selection in iris.properties before Iris reads it.
            enforceIrisSelection(manifest);

            // Network off the main thread: a slow/blocked update must never
            // delay launching.
            WORKER.execute(() -> runDownloads(manifest));
        } catch (Exception e) {
            LOGGER.error("[Departed] Updater failed to start", e);
        }
    }

    private static void applyPolicy(ClientManifest manifest) {
        if (manifest.shader != null && manifest.shader.file != null) shaderFile = manifest.shader.file;
        ShaderPolicy.update(manifest, configDir.resolve("shader-whitelist.txt"));
        disableBlockedMods(manifest);
    }

    /** True if the address's host is one of the trusted hosts or a subdomain of one. */
    public static boolean isTrustedServer(String address) {
        if (address == null) return false;
        String host = address.trim().toLowerCase(Locale.ROOT);
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(':') == colon) host = host.substring(0, colon);
        if (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        for (String trusted : TRUSTED_HOSTS) {
            String t = trusted.trim();
            if (!t.isEmpty() && (host.equals(t) || host.endsWith("." + t))) return true;
        }
        return false;
    }

    /**
     * Handles a manifest sent by the connected server. If it differs from the
     * cached one, it is cached, applied and synced; onChanges fires when a
     * restart is needed afterwards.
     */
    public static void onServerManifest(String json, Runnable onChanges) {
        WORKER.execute(() -> {
            try {
                ClientManifest manifest = GSON.fromJson(json, ClientManifest.class);
                if (manifest == null) return;
                normalize(manifest);
                Path cache = configDir.resolve("manifest.json");
                if (Files.exists(cache) && Files.readString(cache, StandardCharsets.UTF_8).equals(json)) {
                    return; // same manifest as cached
                }
                Files.writeString(cache, json, StandardCharsets.UTF_8);
                LOGGER.info("[Departed] Server sent a new pack manifest - updating");
                applyPolicy(manifest);
                runDownloads(manifest);
                if (restartNeeded()) onChanges.run();
            } catch (Exception e) {
                LOGGER.warn("[Departed] Bad manifest from server", e);
            }
        });
    }

    private static ClientManifest loadCachedManifest() {
        Path cache = configDir.resolve("manifest.json");
        try (Reader r = Files.newBufferedReader(cache)) {
            ClientManifest cached = GSON.fromJson(r, ClientManifest.class);
            if (cached != null) return normalize(cached);
        } catch (Exception ignored) {}
        try (InputStream in = DepartedUpdater.class.getResourceAsStream("/departed/default-manifest.json");
             Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return normalize(GSON.fromJson(r, ClientManifest.class));
        } catch (Exception e) {
            return normalize(new ClientManifest());
        }
    }

    private static ClientManifest normalize(ClientManifest m) {
        if (m.mods == null) m.mods = new ArrayList<>();
        if (m.blockedMods == null) m.blockedMods = new ArrayList<>();
        if (m.shaderWhitelist == null) m.shaderWhitelist = new ArrayList<>();
        return m;
    }

    /**
     * If iris.properties selects a shader pack that is not allowed, switch the
     * selection to this version's shader pack before Iris reads the file.
     */
    private static void enforceIrisSelection(ClientManifest manifest) {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("iris.properties");
        if (!Files.exists(file)) return;
        try {
            Properties props = new Properties();
            try (Reader r = Files.newBufferedReader(file)) { props.load(r); }
            String selected = props.getProperty("shaderPack");
            if (selected == null || selected.isBlank()) return; // no shader pack selected - fine
            if (ShaderPolicy.isAllowed(selected)) return;       // allowed - leave the choice alone
            String ours = manifest.shader != null && manifest.shader.file != null
                    ? manifest.shader.file : "DepartedPhoton.zip";
            LOGGER.info("[Departed] Shader pack '{}' is not allowed, switching to {}", selected, ours);
            props.setProperty("shaderPack", ours);
            try (BufferedWriter w = Files.newBufferedWriter(file)) {
                props.store(w, "Iris configuration - shader pack reset by Departed");
            }
        } catch (Exception e) {
            LOGGER.warn("[Departed] Could not check iris.properties", e);
        }
    }

    /**
     * sync the shader pack this version needs: present already, or download it into the shaderpacks folder.
     */
    private static void updateShader(ClientManifest.Download shader) throws Exception {
        String file;
        if (shader == null || (file = shader.file) == null || shader.url == null || shader.sha512 == null
                || file.contains("/") || file.contains("\\") || file.contains("..")) {
            return;
        }
        Path packs = FabricLoader.getInstance().getGameDir().resolve("shaderpacks");
        Files.createDirectories(packs);
        Path target = packs.resolve(file);
        if (Files.exists(target) && sha512(target).equalsIgnoreCase(shader.sha512)) return;
        if (!canFetchNow(shader.url)) return; // source not reachable right now
        Path part = packs.resolve(file + ".part");
        if (!download(shader.url, shader.sha512, part)) return;
        try {
            Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("[Departed] Shader pack {} updated", file);
            shaderReloadPending = true;
        } catch (Exception locked) {
            // The pack file can't be replaced now - the fresh file is already
            // complete as <name>.part, so swap at exit.
            queueExitOp("MOVE\t" + part + "\t" + target);
            LOGGER.info("[Departed] Shader pack {} in use, will update on exit", file);
        }
    }

    /**
     * Disable loaded client mods blocked in the manifest: match the patterns
     * against the loaded mod ids and queue a move of their jars to
     * <jar>.disabled for the exit helper.
     */
    private static void disableBlockedMods(ClientManifest manifest) {
        if (manifest.blockedMods.isEmpty()) return;
        List<String> found = new ArrayList<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            String id = mod.getMetadata().getId();
            if (PROTECTED_MODS.contains(id) || !Patterns.anyMatch(manifest.blockedMods, id)) continue;
            // Walk up to the container that owns the jar (nested mods live in
            // their parent's jar) - never disable a protected mod's jar.
            ModContainer top = mod;
            while (top.getContainingMod().isPresent()) top = top.getContainingMod().get();
            if (PROTECTED_MODS.contains(top.getMetadata().getId())) continue;
            Optional<Path> jar = jarOf(top);
            if (jar.isEmpty()) continue;
            String name = mod.getMetadata().getName() + " (" + id + ")";
            if (!found.contains(name)) found.add(name);
            Path disabled = jar.get().resolveSibling(jar.get().getFileName() + ".disabled");
            queueExitOp("MOVE\t" + jar.get() + "\t" + disabled);
        }
        if (!found.isEmpty()) {
            LOGGER.warn("[Departed] Incompatible mods will be disabled on exit: {}", found);
            blockedLoadedMods = List.copyOf(found);
        }
    }

    private static void updateMod(ClientManifest.Download mod) throws Exception {
        if (mod == null || mod.version == null || mod.url == null || mod.sha512 == null) return;
        if (mod.version.equals(ownVersion())) return;          // already on it
        if (!canFetchNow(mod.url)) return;                     // source not reachable: run the current version
        Optional<Path> ownJar = FabricLoader.getInstance().getModContainer(MOD_ID).flatMap(DepartedUpdater::jarOf);
        if (ownJar.isEmpty()) return;                          // not running from a jar
        String safeVersion = mod.version.replaceAll("[^A-Za-z0-9._+-]", "_");
        Path staged = configDir.resolve("updates").resolve("departed-" + safeVersion + ".jar");
        Files.createDirectories(staged.getParent());
        if (Files.exists(staged) && sha512(staged).equalsIgnoreCase(mod.sha512)) {
            // Already downloaded earlier - straight to the exit swap list.
        } else if (!download(mod.url, mod.sha512, staged)) {
            return;
        }
        Path dest = ownJar.get().resolveSibling("departed-" + safeVersion + ".jar");
        queueExitOp("SWAP\t" + ownJar.get() + "\t" + staged + "\t" + dest);
        pendingUpdateVersion = mod.version;
        LOGGER.info("[Departed] Update {} downloaded, installs when the game closes", mod.version);
    }

    /** Resolve the jar backing a loaded mod container; empty if it isn't loaded from a jar. */
    static Optional<Path> jarOf(ModContainer mod) {
        if (mod.getOrigin().getKind() != ModOrigin.Kind.PATH) return Optional.empty();
        for (Path p : mod.getOrigin().getPaths()) {
            if (Files.isRegularFile(p) && p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar")) {
                return Optional.of(p.toAbsolutePath());
            }
        }
        return Optional.empty();
    }

    private static String ownVersion() {
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
    }

    private static void runDownloads(ClientManifest manifest) {
        // Managed mods land beside the running jar; fall back to the game
        // mods dir when not running from a jar.
        Path modsDir = FabricLoader.getInstance().getModContainer(MOD_ID)
                .flatMap(DepartedUpdater::jarOf).map(Path::getParent)
                .orElse(FabricLoader.getInstance().getGameDir().resolve("mods"));
        PackInstaller.finished = false;
        try {
            PackInstaller.sync(manifest, configDir, modsDir, GSON);
            try { updateShader(manifest.shader); } catch (Exception e) { LOGGER.warn("[Departed] Shader update failed", e); }
            try { updateMod(manifest.mod); }
            catch (Exception e) { LOGGER.warn("[Departed] Mod update failed", e); }
        } finally {
            // Always mark the sync finished, even if it failed.
            PackInstaller.finished = true;
        }
    }

    /**
     * True when changes are pending that only take effect after a restart (a Departed update, changed pack files, or blocked mods to disable).
     */
    public static boolean restartNeeded() {
        return pendingUpdateVersion != null || !PackInstaller.changed.isEmpty() || !blockedLoadedMods.isEmpty();
    }

    /** Assemble the launch command (JVM args, classpath, launch args) for the exit helper, then quit. */
    public static void restartGame(class_310 client) {
        try {
            relaunch = relaunchCommand();
        } catch (Exception e) {
            LOGGER.warn("[Departed] Can't rebuild the launch command, quitting without restart", e);
        }
        client.method_1592();
    }

    private static List<String> relaunchCommand() {
        List<String> cmd = new ArrayList<>();
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("net.fabricmc.loader.impl.launch.knot.KnotClient");
        cmd.addAll(List.of(FabricLoader.getInstance().getLaunchArguments(false)));
        return cmd;
    }

    static boolean download(String url, String expectedSha512, Path dest) {
        return download(url, "SHA-512", expectedSha512, dest);
    }

    /** Can this source be fetched right now (a departed: source only while connected)? */
    static boolean canFetchNow(String url) {
        return url == null || !url.startsWith("departed:") || (serverFetcher != null && connectedToDeparted);
    }

    /** Download and verify with the given digest algorithm; any failure returns false. */
    public static boolean download(String url, String algorithm, String expectedHash, Path dest) {
        DownloadProgress.begin(dest);
        try {
            return downloadTracked(url, algorithm, expectedHash, dest);
        } finally {
            DownloadProgress.end();
        }
    }

    private static boolean downloadTracked(String url, String algorithm, String expectedHash, Path dest) {
        Path tmp = dest.resolveSibling(dest.getFileName() + ".tmp");
        if (url.startsWith("departed:")) {
            // Source is the connected Departed server itself; fails when
            // nothing is connected or the server can't provide the file.
            try {
                BiPredicate<String, Path> fetcher = serverFetcher;
                if (fetcher != null && fetcher.test(url.substring("departed:".length()), tmp)) {
                    if (!digest(tmp, algorithm).equalsIgnoreCase(expectedHash)) {
                        LOGGER.warn("[Departed] Server file {} failed its {} check, discarded", url, algorithm);
                        return false;
                    }
                    Files.move(tmp, dest, StandardCopyOption.REPLACE_EXISTING);
                    return true;
                }
                return false;
            } catch (Exception e) {
                LOGGER.warn("[Departed] Server file {} failed: {}", url, e.toString());
                return false;
            } finally {
                try { Files.deleteIfExists(tmp); } catch (Exception e) {}
            }
        }
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofMinutes(5))
                    .header("User-Agent", "Departed/" + ownVersion()).GET().build();
            HttpResponse<InputStream> res = HTTP.send(req, HttpResponse.BodyHandlers.ofInputStream());
            if (res.statusCode() != 200) {
                res.body().close();
                LOGGER.warn("[Departed] Download {} returned HTTP {}", url, res.statusCode());
                return false;
            }
            long length = res.headers().firstValueAsLong("Content-Length").orElse(-1);
            try (InputStream in = res.body(); OutputStream out = Files.newOutputStream(tmp)) {
                byte[] buf = new byte[65536];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (length > 0) DownloadProgress.update((float) done / length);
                }
            }
            if (!digest(tmp, algorithm).equalsIgnoreCase(expectedHash)) {
                LOGGER.warn("[Departed] Download {} failed its {} check, discarded", url, algorithm);
                return false;
            }
            Files.move(tmp, dest, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            LOGGER.warn("[Departed] Download {} failed: {}", url, e.toString());
            return false;
        } finally {
            try { Files.deleteIfExists(tmp); } catch (Exception e) {}
        }
    }

    static String sha512(Path file) throws Exception {
        return digest(file, "SHA-512");
    }

    static String digest(Path file, String algorithm) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
        }
        return HexFormat.of().formatHex(md.digest());
    }

    /** Queue a MOVE/SWAP operation for the exit helper. */
    static void queueExitOp(String op) {
        synchronized (exitOps) {
            if (!exitOps.contains(op)) exitOps.add(op);
        }
    }

    /**
     * Launch the detached exit helper on shutdown: it is given this JVM's pid,
     * the queued file operations and, if a restart was requested, the
     * relaunch command.
     */
    private static void runExitOps() {
        List<String> ops;
        synchronized (exitOps) { ops = List.copyOf(exitOps); }
        List<String> restart = relaunch;
        if (ops.isEmpty() && restart == null) return;
        try {
            // Ship the helper out of our own jar as a plain class file.
            Path helperRoot = configDir.resolve("helper");
            Path classFile = helperRoot.resolve("dev/departed/cache/update/ExitOps.class");
            Files.createDirectories(classFile.getParent());
            try (InputStream in = DepartedUpdater.class.getResourceAsStream("/dev/departed/cache/update/ExitOps.class")) {
                Files.copy(in, classFile, StandardCopyOption.REPLACE_EXISTING);
            }
            Path opsFile = configDir.resolve("exit-ops.txt");
            Files.write(opsFile, ops, StandardCharsets.UTF_8);
            String javaExe = ProcessHandle.current().info().command().orElse("java");
            List<String> helper = new ArrayList<>(List.of(
                    javaExe, "-cp", helperRoot.toString(), ExitOps.class.getName(),
                    Long.toString(ProcessHandle.current().pid()), opsFile.toString()));
            if (restart != null) {
                Path argFile = configDir.resolve("relaunch.args");
                List<String> quoted = new ArrayList<>();
                for (String a : restart) {
                    quoted.add("\"" + a.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                }
                Files.write(argFile, quoted, StandardCharsets.UTF_8);
                helper.add(javaExe);
                helper.add(argFile.toString());
                helper.add(System.getProperty("user.dir"));
            }
            new ProcessBuilder(helper)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
        } catch (Exception e) {
            LOGGER.error("[Departed] Could not start exit helper", e);
        }
    }
}
