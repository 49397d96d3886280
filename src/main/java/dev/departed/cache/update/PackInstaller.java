package dev.departed.cache.update;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;

public final class PackInstaller {
    // Progress and results of the last sync.
    public static volatile int total, done;
    public static volatile String current;
    public static volatile boolean finished;
    public static volatile List<String> changed = List.of();
    public static volatile List<String> failed = List.of();
    /** Managed mods skipped because their Fabric-Loader requirement isn't met yet. */
    public static volatile List<String> needsNewerLoader = List.of();

    /**
     * False only when the installed Fabric Loader is known and provably matches none of
     * {@code requirements}; no requirements, no loader container or an unparsable
     * requirement count as satisfied.
     */
    static boolean loaderSatisfies(List<String> requirements) {
        if (requirements == null || requirements.isEmpty()) return true;
        Optional<ModContainer> loader = FabricLoader.getInstance().getModContainer("fabricloader");
        // With no loader container to compare against, every requirement counts as met.
        if (loader.isEmpty()) return true;
        for (String req : requirements) {
            try {
                if (VersionPredicate.parse(req).test(loader.get().getMetadata().getVersion())) return true;
            } catch (Exception unparsable) {
                // An unreadable requirement is treated as met, so the download goes ahead rather
                // than being blocked.
                return true;
            }
        }
        return false;
    }

    public static String loaderVersion() {
        return FabricLoader.getInstance().getModContainer("fabricloader")
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("?");
    }

    private enum Result { CHANGED, UNCHANGED, FAILED, DEFERRED }

    private PackInstaller() {}

    static void sync(ClientManifest manifest, Path configDir, Path modsDir, Gson gson) {
        try {
            Path stateFile = configDir.resolve("installed.json");
            Map<String, String> installed = readState(stateFile, gson);
            Path staging = configDir.resolve("updates");
            Files.createDirectories(staging);
            Files.createDirectories(modsDir);

            // ── Pass 1: which managed mods differ from what's loaded right now? ──
            List<ClientManifest.Download> todo = new ArrayList<>();
            List<String> loaderTooOld = new ArrayList<>();
            for (ClientManifest.Download m : manifest.mods) {
                // Entries missing a required field, the "departed" entry itself, or a file name
                // that could leave the mods dir are skipped outright and never reach the state
                // file.
                if (m == null || "departed".equals(m.id) || m.id == null || m.version == null
                        || m.url == null || m.sha512 == null || !safeFileName(m.file)) continue;
                // Fabric-Loader gate first: a mod needing a newer loader is not
                // downloaded at all, only reported.
                if (!loaderSatisfies(m.loader)) {
                    loaderTooOld.add((m.name != null ? m.name : m.id)
                            + " (needs Fabric Loader " + String.join(" or ", m.loader) + ")");
                    continue;
                }
                Optional<ModContainer> loaded = FabricLoader.getInstance().getModContainer(m.id);
                if (loaded.isPresent()
                        && loaded.get().getMetadata().getVersion().getFriendlyString().equals(m.version)) {
                    // Up to date. Track its jar only when it lives in this mods dir.
                    DepartedUpdater.jarOf(loaded.get()).ifPresent(jar -> {
                        // A loaded jar outside modsDir is left untracked, so the removal step
                        // below can never delete it.
                        if (jar.getParent().equals(modsDir)) installed.put(m.id, jar.getFileName().toString());
                    });
                } else {
                    todo.add(m);
                }
            }

            total = todo.size();
            done = 0;
            List<String> changedNames = new ArrayList<>();
            List<String> failedNames = new ArrayList<>();

            // ── Pass 2: apply differences. ──
            for (ClientManifest.Download m : todo) {
                String label = m.name != null ? m.name : m.id;
                current = label;
                Result r = install(m, modsDir, staging);
                // FAILED and DEFERRED leave whatever entry the state file already held, so a mod
                // that was tracked stays tracked.
                if (r == Result.CHANGED || r == Result.UNCHANGED) installed.put(m.id, m.file);
                if (r == Result.CHANGED) changedNames.add(label + " " + m.version);
                if (r == Result.FAILED) failedNames.add(label);
                done++;
            }

            // ── Drop managed set members that left the manifest. ONLY files
            //    tracked in state — never anything else. ──
            Set<String> listed = new HashSet<>();
            for (ClientManifest.Download m : manifest.mods) {
                if (m != null && m.id != null) listed.add(m.id);
            }
            // Iterates over a copy because entries are removed from the map inside the loop.
            for (String id : new ArrayList<>(installed.keySet())) {
                if (listed.contains(id)) continue;
                String file = installed.get(id);
                Path jar = safeFileName(file) ? modsDir.resolve(file) : null;
                if (jar != null && Files.exists(jar)) {
                    // Deferred to an exit op: a removed mod may be running right now.
                    DepartedUpdater.queueExitOp("DELETE\t" + jar);
                    // The entry stays in state while the jar still exists; a later sync drops it
                    // once the exit op has deleted the file.
                    changedNames.add("Removed " + id);
                } else {
                    // Jar already gone, or the stored name is unsafe: forget the entry without
                    // touching any file.
                    installed.remove(id);
                }
            }

            writeState(stateFile, installed, gson);

            // Merges with earlier syncs' results and skips duplicates, so the changes reported
            // since launch keep growing.
            List<String> all = new ArrayList<>(changed);
            for (String c : changedNames) if (!all.contains(c)) all.add(c);
            changed = List.copyOf(all);
            failed = List.copyOf(failedNames);
            needsNewerLoader = List.copyOf(loaderTooOld);
            if (!loaderTooOld.isEmpty()) {
                DepartedUpdater.LOGGER.warn("[Departed] Fabric Loader {} is too old for: {}",
                        loaderVersion(), loaderTooOld);
            }
        } catch (Exception e) {
            DepartedUpdater.LOGGER.warn("[Departed] Pack sync failed", e);
        } finally {
            current = null;
        }
    }

    private static Result install(ClientManifest.Download m, Path modsDir, Path staging) throws Exception {
        // Returns before checking or touching any file when canFetchNow says no; the mod is
        // retried on a later sync.
        if (!DepartedUpdater.canFetchNow(m.url)) return Result.DEFERRED;
        Path target = modsDir.resolve(m.file);
        // Only a top-level mod's jar counts, and only inside the mods dir.
        Optional<Path> loadedJar = FabricLoader.getInstance()
                .getModContainer(m.id)
                .flatMap(PackInstaller::topLevel)
                .flatMap(DepartedUpdater::jarOf)
                .filter(jar -> jar.getParent().equals(modsDir)); // inside the launcher-provided mods dir

        // 1. The exact target file is already there → nothing to download.
        if (Files.exists(target)
                && DepartedUpdater.sha512(target).equalsIgnoreCase(m.sha512)) {
            // Identical bytes already loaded, but the manifest version differs
            // from what the jar declares: keep the jar as is.
            if (loadedJar.isPresent() && loadedJar.get().equals(target)) {
                DepartedUpdater.LOGGER.warn("[Departed] Manifest version for {} doesn't match its jar ({})", m.id, m.version);
                return Result.UNCHANGED;
            }
            // Already on disk → queue removal of the superseded copy. No download.
            if (loadedJar.isPresent()) DepartedUpdater.queueExitOp("DELETE\t" + loadedJar.get());
            return Result.CHANGED;
        }

        // 2. A different copy of this mod is loaded → swap after exit.
        if (loadedJar.isPresent()) {
            // The loaded jar may be locked while the game runs, so the new one is staged and
            // swapped in by the exit process.
            Path staged = staging.resolve(m.file);
            if (!DepartedUpdater.download(m.url, m.sha512, staged)) return Result.FAILED;
            DepartedUpdater.queueExitOp("SWAP\t" + loadedJar.get() + "\t" + staged + "\t" + target);
            return Result.CHANGED;
        }

        // 3. Not loaded from the mods dir → replace the exact filename right now.
        Path part = modsDir.resolve(m.file + ".part");
        if (!DepartedUpdater.download(m.url, m.sha512, part)) return Result.FAILED;
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
        return Result.CHANGED;
    }

    private static Optional<ModContainer> topLevel(ModContainer mod) {
        ModContainer top = mod;
        while (top.getContainingMod().isPresent()) top = top.getContainingMod().get();
        // Empty for a mod nested inside another, so a bundled jar is never treated as replaceable
        // on its own.
        return top == mod ? Optional.of(mod) : Optional.empty();
    }

    private static boolean safeFileName(String file) {
        // Rejects separators and "..", so resolving the name against modsDir stays directly inside
        // modsDir.
        return file != null && file.endsWith(".jar") && !file.contains("/") && !file.contains("\\")
                && !file.contains("..");
    }

    private static Map<String, String> readState(Path file, Gson gson) {
        if (!Files.exists(file)) return new LinkedHashMap<>();
        try (Reader r = Files.newBufferedReader(file)) {
            Map<String, String> m = gson.fromJson(r,
                    new TypeToken<LinkedHashMap<String, String>>(){}.getType());
            return m != null ? m : new LinkedHashMap<>();
        } catch (Exception e) {
            // A corrupt state file yields an empty map; the loop above then re-tracks up-to-date
            // jars, but forgets removed ones.
            return new LinkedHashMap<>();
        }
    }

    private static void writeState(Path file, Map<String, String> state, Gson gson) {
        try (Writer w = Files.newBufferedWriter(file)) {
            gson.toJson(state, w);
        } catch (Exception e) {
            DepartedUpdater.LOGGER.warn("[Departed] Could not save installed.json", e);
        }
    }
}
