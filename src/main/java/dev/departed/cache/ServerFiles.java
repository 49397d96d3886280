package dev.departed.cache;

import dev.departed.cache.update.DepartedUpdater;
import dev.departed.cache.update.DownloadProgress;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client side of the server file transfer. Downloads a pack/shader file straight from the Departed
 * server over the connection the game is already on.
 *
 * One transfer at a time keeps the protocol trivial: the client asks for a path, the server streams
 * it back in ordered chunks, and the client writes the data to the destination file.
 */
public final class ServerFiles {

    /**
     * Measured from the last received chunk, so a slow but steady transfer keeps going until the
     * 3-minute total cap.
     */
    private static final long IDLE_TIMEOUT_MS = 20_000;
    private static final long TOTAL_TIMEOUT_MS = 180_000;

    private static final Object LOCK = new Object();
    private static Transfer active;

    private ServerFiles() {}

    /** Registers the payloads and the chunk receiver, and installs the server fetcher. */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(FetchPayload.TYPE, FetchPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ChunkPayload.TYPE, ChunkPayload.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(ChunkPayload.TYPE,
                (payload, context) -> onChunk(payload));

        DepartedUpdater.serverFetcher = ServerFiles::fetch;
    }

    /** Downloads {@code path} from the server into {@code dest}; returns false when it can't. */
    static boolean fetch(String path, Path dest) {
        class_310 mc = class_310.method_1551();
        class_642 data = mc.method_1558();
        // Only ask servers on the trusted-server list.
        if (mc.method_1562() == null || data == null || !DepartedUpdater.isTrustedServer(data.field_3761)) {
            return false;
        }

        Transfer t;
        // The class monitor is held for the whole transfer, so fetches run one at a time and a
        // single `active` slot is enough. LOCK is separate, so onChunk only waits for the brief
        // slot updates, not the transfer.
        synchronized (ServerFiles.class) {
            try {
                Files.createDirectories(dest.getParent());
                // With default options this creates the file or truncates an existing one before
                // any data arrives.
                t = new Transfer(path, Files.newOutputStream(dest));
            } catch (Exception e) {
                return false;
            }

            synchronized (LOCK) {
                // Published before the request is sent, so chunks that arrive immediately are
                // queued instead of dropped.
                active = t;
            }
            try {
                ClientPlayNetworking.send(new FetchPayload(path));

                long start = System.currentTimeMillis();
                while (true) {
                    // The one-second poll means the timeouts and the disconnect check are
                    // re-evaluated at least once a second while no data arrives; the total cap is
                    // also checked when a chunk does arrive.
                    ChunkPayload chunk = t.queue.poll(1, TimeUnit.SECONDS);
                    if (chunk == null || System.currentTimeMillis() - start > TOTAL_TIMEOUT_MS) {
                        long now = System.currentTimeMillis();
                        if (now - t.lastChunk > IDLE_TIMEOUT_MS
                                || now - start > TOTAL_TIMEOUT_MS
                                || mc.method_1562() == null) {
                            DepartedCache.LOGGER.warn("[Departed] Server download of {} timed out", path);
                            return false;
                        }
                        continue;
                    }

                    // Chunks must arrive as 0, 1, 2, ... in order. A total below 1 could never
                    // equal `next`, which is already at least 1 after the first write.
                    if (chunk.index() != t.next || chunk.total() < 1) return false; // out of sequence
                    t.out.write(chunk.data());
                    t.next++;
                    // For example, after the third of four chunks `next` is 3, so progress is
                    // 0.75.
                    DownloadProgress.update((float) t.next / chunk.total());
                    if (t.next == chunk.total()) {
                        // Closed before returning true, so the data is written out before success
                        // is reported.
                        t.out.close();
                        return true;
                    }
                }
            } catch (Exception e) {
                DepartedCache.LOGGER.warn("[Departed] Server download of {} failed", path, e);
                return false;
            } finally {
                synchronized (LOCK) {
                    // Cleared on every exit path, so chunks arriving late are discarded by
                    // onChunk.
                    active = null;
                }
                // Covers the early returns and exceptions. After a successful close this second
                // close has no effect, per the Closeable contract.
                try { t.out.close(); } catch (Exception ignored) {}
            }
        }
    }

    private static void onChunk(ChunkPayload chunk) {
        synchronized (LOCK) {
            Transfer t = active;
            // Chunks with no transfer in progress, or for a different path, are dropped.
            if (t == null || !t.path.equals(chunk.path())) return;
            // lastChunk is volatile because it is written here on the network thread and read by
            // the waiting fetch thread.
            t.lastChunk = System.currentTimeMillis();
            t.queue.add(chunk);
        }
    }

    /** A pending file request. */
    private static final class Transfer {
        final String path;
        final OutputStream out;
        final LinkedBlockingQueue<ChunkPayload> queue = new LinkedBlockingQueue<>();
        int next;
        volatile long lastChunk = System.currentTimeMillis();

        Transfer(String path, OutputStream out) {
            this.path = path;
            this.out = out;
        }
    }

    /** Client -> server: send me this path. */
    public record FetchPayload(String path) implements class_8710 {
        public static final class_8710.class_9154<FetchPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("departed", "fetch"));
        public static final class_9139<class_9129, FetchPayload> CODEC = class_9139.method_56434(
                class_9135.field_48554, FetchPayload::path, FetchPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /** Server -> client: one ordered slice of a file. */
    public record ChunkPayload(String path, int index, int total, byte[] data) implements class_8710 {
        public static final class_8710.class_9154<ChunkPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("departed", "chunk"));
        public static final class_9139<class_9129, ChunkPayload> CODEC = class_9139.method_56905(
                class_9135.field_48554, ChunkPayload::path,
                class_9135.field_48550, ChunkPayload::index,
                class_9135.field_48550, ChunkPayload::total,
                // Slices of up to 1 MiB are accepted.
                class_9135.method_56895(1024 * 1024), ChunkPayload::data,
                ChunkPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
