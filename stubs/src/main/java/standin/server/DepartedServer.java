package standin.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_634;

/**
 * Stand-in for the Departed game server, run in the client's process: listens under a host name
 * (class_412.HOSTS), answers departed:hello with its manifest and departed:fetch with ordered
 * departed:chunk slices of files in its folder, and keeps what clients sent. Payloads are coded
 * here with the wire layout (var-ints, strings, byte arrays), not with the client's classes.
 */
public final class DepartedServer implements class_412.Host {
    public record Hello(String version, List<String> mods, String tier) {}

    public volatile String manifest;
    public volatile int chunkSize = 1024;
    /** When set, fetches are kept but not answered. */
    public volatile boolean stalled;
    /** Paths whose first two chunks are sent in the wrong order. */
    public final Set<String> swapped = ConcurrentHashMap.newKeySet();
    public final List<Hello> hellos = new CopyOnWriteArrayList<>();
    public final List<String> fetches = new CopyOnWriteArrayList<>(), applied = new CopyOnWriteArrayList<>(),
            chat = new CopyOnWriteArrayList<>(), commands = new CopyOnWriteArrayList<>();
    private final Path folder;
    private volatile class_310 client;

    public DepartedServer(String host, String manifest, Path folder) {
        this.manifest = manifest;
        this.folder = folder.toAbsolutePath().normalize();
        class_412.HOSTS.put(host.toLowerCase(Locale.ROOT), this);
    }

    @Override
    public class_634.Peer accept(class_310 client) {
        this.client = client;
        return new class_634.Peer() {
            @Override public void receive(class_2960 channel, byte[] data) { DepartedServer.this.receive(channel.toString(), new class_2540(data)); }
            @Override public void chat(String message) { chat.add(message); }
            @Override public void command(String command) { commands.add(command); }
            @Override public void disconnected() {}
        };
    }

    private void receive(String channel, class_2540 in) {
        switch (channel) {
            case "departed:hello" -> {
                String version = in.readString(32767);
                String[] mods = new String[in.readVarInt()];
                for (int i = 0; i < mods.length; i++) mods[i] = in.readString(32767);
                hellos.add(new Hello(version, List.of(mods), in.readString(32767)));
                class_2540 out = new class_2540();
                out.writeString(manifest, 1_048_576);
                send("manifest", out);
            }
            case "departed:fetch" -> {
                String path = in.readString(32767);
                fetches.add(path);
                if (!stalled) sendFile(path);
            }
            case "departed:packs_applied" -> applied.add(in.readString(32767));
            default -> class_310.LOGGER.warn("Departed server: unknown payload {}", channel);
        }
    }

    /** Sends the file in ordered slices; a file it does not have is answered with one empty slice of total 0. */
    private void sendFile(String path) {
        Path file = folder.resolve(path).normalize();
        byte[] data;
        try {
            data = file.startsWith(folder) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (Exception e) {
            data = null;
        }
        int size = chunkSize;
        int total = data == null ? 0 : Math.max(1, (data.length + size - 1) / size);
        int[] order = new int[Math.max(total, 1)];
        for (int i = 0; i < order.length; i++) order[i] = i;
        if (total > 1 && swapped.contains(path)) { order[0] = 1; order[1] = 0; }
        for (int i : order) {
            class_2540 out = new class_2540();
            out.writeString(path, 32767);
            out.writeVarInt(i);
            out.writeVarInt(total);
            byte[] slice = data == null ? new byte[0] : java.util.Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
            out.writeVarInt(slice.length);
            out.writeBytes(slice);
            send("chunk", out);
        }
    }

    /** Sends departed:packs with the given pack list JSON. */
    public void sendPacks(String json) {
        class_2540 out = new class_2540();
        out.writeString(json, 65536);
        send("packs", out);
    }

    /** Sends a game message (chat, or the action bar when overlay). */
    public void sendMessage(class_2561 text, boolean overlay) {
        class_634 handler = client.method_1562();
        if (handler != null) handler.onGameMessage(text, overlay);
    }

    private void send(String channel, class_2540 out) {
        class_634 handler = client.method_1562();
        if (handler != null) handler.receivePayload(class_2960.method_60655("departed", channel), out.toByteArray());
    }
}
