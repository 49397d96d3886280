package dev.departed.cache;

import com.google.gson.Gson;

import dev.departed.cache.update.DepartedUpdater;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_5375;
import net.minecraft.class_642;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Enables exactly the Departed packs a trusted server lists, downloads missing
 * ones hash-verified, acknowledges the server's token once they are applied,
 * and remembers the last list this client saw. Departed pack files that are no
 * longer listed are deleted after they have gone unused for a while.
 *
 * <p>Only the {@code file/departed-*.zip} entries belong to this mod; other
 * packs are never touched.
 */
public final class LocalPacks
{
    private static final String PREFIX = "departed-";
    private static final Duration KEEP_UNUSED = Duration.ofDays(14);
    private static final Gson GSON = new Gson();

    /** Downloads never run on the client thread. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "departed-packs");
        t.setDaemon(true);
        return t;
    });

    private static volatile Wanted last;
    /** The file names this client last selected, for {@link #enforce}. */
    private static volatile List<String> applied;
    private static int enforceTicks;

    private LocalPacks() {}

    /** Registers the payload types and starts applying {@link PacksPayload}s from trusted servers. */
    public static void register()
    {
        PayloadTypeRegistry.playS2C().register(PacksPayload.TYPE, PacksPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(AppliedPayload.TYPE, AppliedPayload.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(PacksPayload.TYPE, (payload, context) -> {
            class_310 client = context.client();
            class_642 server = client.method_1558();
            // Lists are ignored entirely when there is no current server entry or when
            // DepartedUpdater does not trust its address.
            if (server == null || !DepartedUpdater.isTrustedServer(server.field_3761)) {
                return;
            }

            final Wanted wanted;
            try {
                // Malformed JSON is logged and dropped, and the previous list stays in effect.
                wanted = GSON.fromJson(payload.json(), Wanted.class);
            } catch (Exception e) {
                DepartedCache.LOGGER.warn("[Departed] Bad pack list from server", e);
                return;
            }

            // A null document or null packs list is ignored. An empty list still goes through and
            // deselects every Departed pack.
            if (wanted == null || wanted.packs == null) {
                return;
            }

            // This is set before the worker runs, so reapply sees the newest list even while that
            // list is still downloading.
            last = wanted;
            // Saving and downloading share one worker thread, so lists are handled strictly in
            // arrival order.
            WORKER.execute(() -> {
                saveLast(wanted);
                fetchThenApply(client, wanted);
            });
        });
    }

    /**
     * Re-applies the last wanted list, e.g. after the user changed their other
     * packs, so the Departed ones are not left switched off.
     */
    public static void reapply(class_310 client)
    {
        Wanted wanted = last != null ? last : loadLast();
        if (wanted == null) {
            return;
        }
        // No token: the re-selection is not acknowledged to the server.
        Wanted local = new Wanted();
        local.packs = wanted.packs;
        WORKER.execute(() -> fetchThenApply(client, local));
    }

    // ---------------------------------------------------------- the last list

    private static Path lastFile()
    {
        return FabricLoader.getInstance().getConfigDir().resolve("departed").resolve("packs.json");
    }

    private static void saveLast(Wanted wanted)
    {
        try {
            Files.createDirectories(lastFile().getParent());
            // A failed save is ignored. The in-memory copy still serves this session.
            Files.writeString(lastFile(), GSON.toJson(wanted));
        } catch (Exception ignored) {
        }
    }

    private static Wanted loadLast()
    {
        try {
            // A missing or unreadable file means no list, and then reapply and enforce do nothing.
            return Files.exists(lastFile()) ? GSON.fromJson(Files.readString(lastFile()), Wanted.class) : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- packs

    private static Path packsDir()
    {
        return FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
    }

    private static String fileName(Ref ref)
    {
        // The name depends only on the hash, in lowercase, so the same content from any URL maps
        // to one file.
        return PREFIX + ref.sha1.toLowerCase(Locale.ROOT) + ".zip";
    }

    /** Off-thread: fetch what is missing (hash-verified), then apply on the client thread. */
    private static void fetchThenApply(class_310 client, Wanted wanted)
    {
        final List<String> files = new ArrayList<>();
        try {
            // Without the folder, nothing is fetched or selected and the token is never
            // acknowledged.
            Files.createDirectories(packsDir());
        } catch (Exception e) {
            DepartedCache.LOGGER.warn("[Departed] No resourcepacks folder", e);
            return;
        }

        for (Ref ref : wanted.packs) {
            // Entries need a URL and a 40-digit hex SHA-1. The check also keeps the hash usable as
            // part of a file name.
            if (ref == null || ref.url == null || ref.sha1 == null || !ref.sha1.matches("[0-9a-fA-F]{40}")) {
                continue;
            }
            if (ClassicMode.isClassic() && ClassicMode.isTexturePackUrl(ref.url)) {
                continue;
            }

            final Path target = packsDir().resolve(fileName(ref));
            // An existing file is reused without re-hashing, since its name already carries the
            // hash it was verified against.
            if (!Files.isRegularFile(target)) {
                if (!DepartedUpdater.download(ref.url, "SHA-1", ref.sha1, target)) {
                    DepartedCache.LOGGER.warn("[Departed] Could not download pack {}", ref.url);
                    // A failed download drops only this pack. The rest are still applied and the
                    // token is still acknowledged.
                    continue;
                }
                DepartedCache.LOGGER.info("[Departed] Downloaded pack {}", target.getFileName());
            }
            else {
                // This refreshes the modification time, so prune counts its 14 days from the last
                // use, not from the download.
                touch(target);
            }
            files.add(target.getFileName().toString());
        }

        // Pruning runs after the list is built, so the files just chosen are in the keep set.
        prune(files);
        // Selection changes game state, so it is handed back to the client thread.
        client.execute(() -> select(client, files, wanted.token));
    }

    /** Client thread. Sets the selection; an actual change reloads resources before acknowledging. */
    private static void select(class_310 client, List<String> files, String token)
    {
        // This is recorded first, so enforce compares against this selection even when nothing
        // changes below.
        applied = List.copyOf(files);

        class_3283 repo = client.method_1520();
        repo.method_14445();

        // Keep the player's own selection, swap only the Departed entries.
        final List<String> current = new ArrayList<>(repo.method_29210());
        final List<String> next = new ArrayList<>();
        // The player's own entries keep their order. Departed entries follow them, in list order.
        for (String id : current) {
            if (!isDepartedPack(id)) {
                next.add(id);
            }
        }
        for (String file : files) {
            final String id = "file/" + file;
            // Files the repository does not list are left out without a message.
            if (repo.method_29207(id)) {
                next.add(id);
            }
        }

        // When nothing changed, the token is acknowledged at once without a resource reload.
        if (next.equals(current)) {
            sendApplied(token);
            return;
        }

        repo.method_14447(next);
        client.field_1690.field_1887.clear();
        client.field_1690.field_1846.clear();

        for (class_3288 pack : repo.method_14444()) {
            if (pack.method_14465()) {
                continue;
            }
            client.field_1690.field_1887.add(pack.method_14463());
            if (!pack.method_14460().method_14437()) {
                client.field_1690.field_1846.add(pack.method_14463());
            }
        }
        client.field_1690.method_1640();

        DepartedCache.LOGGER.info("[Departed] Applying {} Departed pack(s)", files.size());
        // The token goes out only after the reload completes, so the server hears once the packs
        // are in force.
        client.method_1521().thenRun(() -> sendApplied(token));
    }

    /**
     * Consistency guard: something else may drop a Departed pack from the
     * selection. Once a second, compares the selected Departed packs with the
     * last list and re-selects the files still on disk if they differ.
     */
    public static void enforce(class_310 client)
    {
        // The check runs on every 20th call.
        if (++enforceTicks < 20) {
            return;
        }
        enforceTicks = 0;

        // Skip while an overlay is up or the pack screen is open.
        if (client.method_18506() != null || client.field_1755 instanceof class_5375) {
            return;
        }

        List<String> want = applied;
        // Before any selection this session, the saved list is used, limited to files already on
        // disk.
        if (want == null) {
            Wanted saved = loadLast();
            if (saved == null) {
                return;
            }
            want = existingFiles(saved);
            applied = want;
        }

        final List<String> have = new ArrayList<>();
        for (String id : client.method_1520().method_29210()) {
            if (isDepartedPack(id)) {
                // Order counts here: the same files in another order also differ and cause a
                // re-select.
                have.add(id.substring("file/".length()));
            }
        }

        final List<String> available = new ArrayList<>();
        for (String f : want) {
            // Files removed from disk are left out rather than re-downloaded, so a missing file
            // does not cause a re-select every second.
            if (Files.isRegularFile(packsDir().resolve(f))) {
                available.add(f);
            }
        }
        if (!have.equals(available)) {
            DepartedCache.LOGGER.info("[Departed] Restoring Departed resource packs");
            // A null token means the restore is never acknowledged to the server.
            select(client, available, null);
        }
    }

    private static List<String> existingFiles(Wanted wanted)
    {
        final List<String> files = new ArrayList<>();
        for (Ref ref : wanted.packs) {
            // These are the same filters as fetchThenApply, but nothing is downloaded here.
            if (ref != null && ref.url != null && ref.sha1 != null && ref.sha1.matches("[0-9a-fA-F]{40}")
                    && !(ClassicMode.isClassic() && ClassicMode.isTexturePackUrl(ref.url))
                    && Files.isRegularFile(packsDir().resolve(fileName(ref)))) {
                files.add(fileName(ref));
            }
        }
        return files;
    }

    private static boolean isDepartedPack(String id)
    {
        // Only file entries with this mod's prefix and a .zip suffix count, so other packs stay as
        // the player set them.
        return id.startsWith("file/" + PREFIX) && id.endsWith(".zip");
    }

    /** Acknowledges the token to the server once its packs are in force. */
    private static void sendApplied(String token)
    {
        // Local re-selections have no token, and nothing is sent once there is no connection.
        if (token == null || class_310.method_1551().method_1562() == null) {
            return;
        }
        try {
            ClientPlayNetworking.send(new AppliedPayload(token));
        } catch (Exception ignored) {
        }
    }

    private static void touch(Path file)
    {
        try {
            Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis()));
        } catch (Exception ignored) {
        }
    }

    /** Deletes Departed pack files not in the current list once they are stale. */
    private static void prune(List<String> inUse)
    {
        final Set<String> keep = new HashSet<>(inUse);
        final long cutoff = System.currentTimeMillis() - KEEP_UNUSED.toMillis();
        // Any I/O failure ends this sweep, and the remaining files wait for the next list.
        try (Stream<Path> s = Files.list(packsDir())) {
            for (Path p : s.toList()) {
                final String n = p.getFileName().toString();
                if (n.startsWith(PREFIX) && n.endsWith(".zip") && !keep.contains(n)
                        && Files.getLastModifiedTime(p).toMillis() < cutoff) {
                    Files.deleteIfExists(p);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** The stored/wanted list of packs. */
    private static final class Wanted
    {
        String token;     // echoed back to the server once applied
        List<Ref> packs = new ArrayList<>();
    }

    /** One pack: where to fetch it and what it must hash to. */
    private static final class Ref
    {
        String url;
        String sha1;
    }

    public record PacksPayload(String json) implements class_8710
    {
        public static final class_8710.class_9154<PacksPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("departed", "packs"));

        public static final class_9139<class_9129, PacksPayload> CODEC =
                class_9139.method_56434(class_9135.method_56364(65536), PacksPayload::json, PacksPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }

    /** Client to server: the wanted selection is in force. */
    public record AppliedPayload(String token) implements class_8710
    {
        public static final class_8710.class_9154<AppliedPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("departed", "packs_applied"));

        public static final class_9139<class_9129, AppliedPayload> CODEC =
                class_9139.method_56434(class_9135.field_48554, AppliedPayload::token, AppliedPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }
}
