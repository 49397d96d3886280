// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/** The loader's state once booted: game dir, launch arguments, mods and their entrypoints. */
public final class FabricLoaderImpl implements FabricLoader {
    /**
     * Fixed values here; the real loader reads the game version from the Minecraft jar.
     */
    public static final String MINECRAFT_VERSION = "1.21.11", LOADER_VERSION = "0.17.3";
    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");
    private static final Set<String> SECRET_ARGS = Set.of("--accessToken", "--session", "--xuid", "--clientId");
    private static volatile FabricLoaderImpl instance;

    private final Path gameDir;
    private final String[] args;
    private final ClassLoader classLoader;
    private final Map<String, ModContainerImpl> mods = new LinkedHashMap<>();
    private final Map<String, Object> entrypointInstances = new HashMap<>();

    private FabricLoaderImpl(Path gameDir, String[] args, ClassLoader classLoader, List<ModContainerImpl> found) {
        this.gameDir = gameDir;
        this.args = args.clone();
        this.classLoader = classLoader;
        for (ModContainerImpl mod : found) {
            // A duplicate id is logged and the first mod kept, while the real loader stops with an
            // error on duplicate mods.
            ModContainerImpl old = mods.putIfAbsent(mod.getId(), mod);
            if (old != null) LOGGER.warn("Duplicate mod '{}': keeping {}, ignoring {}", mod.getId(), old, mod);
        }
    }

    /** The booted loader; throws if nothing booted it (KnotClient, Knot.boot or the JUnit listener). */
    public static FabricLoaderImpl get() {
        FabricLoaderImpl l = instance;
        if (l == null) throw new IllegalStateException("Fabric Loader stand-in is not booted (launch through KnotClient or Knot.boot)");
        return l;
    }

    public static boolean isBooted() {
        return instance != null;
    }

    /** Finds the mods visible to {@code classLoader} (built-ins first) and makes the loader instance. */
    public static synchronized FabricLoaderImpl create(Path gameDir, String[] args, ClassLoader classLoader) {
        if (instance != null) throw new IllegalStateException("already booted");
        List<ModContainerImpl> found = new ArrayList<>();
        found.add(builtin("minecraft", "Minecraft", MINECRAFT_VERSION));
        found.add(builtin("java", "Java " + System.getProperty("java.specification.version"),
                System.getProperty("java.specification.version")));
        found.add(builtin("fabricloader", "Fabric Loader", LOADER_VERSION));
        // Only fabric.mod.json files on the class path are found, with no dependency checks; the
        // real loader also scans the mods folder and nested jars and checks "depends".
        try {
            for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) found.add(read(url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        instance = new FabricLoaderImpl(gameDir, args, classLoader, found);
        LOGGER.info("Loading {} mods: {}", instance.mods.size(), instance.mods.values());
        return instance;
    }

    private static ModContainerImpl builtin(String id, String name, String version) {
        return new ModContainerImpl(id, name, version, List.of(), Map.of(), List.of());
    }

    private static ModContainerImpl read(URL url) throws IOException {
        JsonObject json;
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(r).getAsJsonObject();
        }
        String id = json.get("id").getAsString();
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                // An object entry gives only its value here, and its adapter field is ignored; the
                // real loader uses that field to choose the language adapter.
                for (JsonElement el : e.getValue().getAsJsonArray()) {   // "cls" or {"value": "cls"}
                    classes.add(el.isJsonObject() ? el.getAsJsonObject().get("value").getAsString() : el.getAsString());
                }
                entrypoints.put(e.getKey(), classes);
            }
        }
        List<String> mixins = new ArrayList<>();
        if (json.has("mixins")) {
            for (JsonElement el : json.getAsJsonArray("mixins")) {     // "file" or {"config": "file"}
                mixins.add(el.isJsonObject() ? el.getAsJsonObject().get("config").getAsString() : el.getAsString());
            }
        }
        // A missing version becomes 0.0.0 here, where the real loader rejects the file; a missing
        // name falls back to the id as it does there.
        return new ModContainerImpl(id, json.has("name") ? json.get("name").getAsString() : id,
                json.has("version") ? json.get("version").getAsString() : "0.0.0",
                List.of(originOf(url)), entrypoints, mixins);
    }

    /** The jar or class-path directory a {@code fabric.mod.json} URL lies in. */
    private static Path originOf(URL url) {
        try {
            if (url.getProtocol().equals("jar")) {
                String file = url.getPath();
                return Paths.get(new URL(file.substring(0, file.lastIndexOf("!/"))).toURI());
            }
            return Paths.get(url.toURI()).getParent();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot tell where " + url + " comes from", e);
        }
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /** Every mod's mixin config names, in mod order. */
    public List<String> getMixinConfigs() {
        List<String> all = new ArrayList<>();
        for (ModContainerImpl mod : mods.values()) all.addAll(mod.mixins);
        return all;
    }

    /**
     * Runs every mod's {@code key} entrypoints; each failure is logged with its stack, the rest
     * still run, then the first failure is thrown (the others added as suppressed).
     */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> action) {
        RuntimeException failure = null;
        for (ModContainerImpl mod : mods.values()) {
            for (String cls : mod.entrypoints.getOrDefault(key, List.of())) {
                try {
                    action.accept(type.cast(instantiate(cls)));
                } catch (Throwable t) {
                    LOGGER.error("Entrypoint '{}' {} of mod '{}' failed", key, cls, mod.getId(), t);
                    if (failure == null) failure = new RuntimeException("Could not execute entrypoint stage '" + key + "' (" + cls + " of mod " + mod.getId() + ")", t);
                    else failure.addSuppressed(t);
                }
            }
        }
        if (failure != null) throw failure;
    }

    private synchronized Object instantiate(String cls) {
        Object o = entrypointInstances.get(cls);
        if (o == null) {
            try {
                o = Class.forName(cls, true, classLoader).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create entrypoint " + cls, e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e);
            }
            entrypointInstances.put(cls, o);
        }
        return o;
    }

    // ---- FabricLoader ----

    @Override
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public String[] getLaunchArguments(boolean sanitize) {
        if (!sanitize) return args.clone();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (SECRET_ARGS.contains(args[i])) i++;
            else out.add(args[i]);
        }
        return out.toArray(new String[0]);
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (ModContainerImpl mod : mods.values()) {
            for (String cls : mod.entrypoints.getOrDefault(key, List.of())) out.add(type.cast(instantiate(cls)));
        }
        return out;
    }
}
