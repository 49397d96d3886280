package dev.departed.cache.update;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Shader-pack gate: the Departed pack + its managed whitelist are always allowed,
 * and the rest comes from a plain text file the player can edit directly; it is
 * re-read whenever its modification time changes.
 */
public final class ShaderPolicy {
    private static final String PLAYER_FILE_HEADER = """
            # Departed shader whitelist
            # Only the Departed shader pack and packs approved by Departed can be used.
            # To use another pack anyway, add its name exactly as it appears in your
            # shaderpacks folder, one per line (* works as a wildcard). Changes apply
            # the next time you open the shader pack list.
            # Example:
            # ComplementaryReimagined_r5.4.zip
            """;

    /** Managed entries, replaced as a whole on each update. */
    private static volatile List<String> managed = List.of("DepartedPhoton.zip");
    /** Player entries, cached until the file's modification time changes. */
    private static volatile List<String> player = List.of();
    private static volatile Path playerFile;
    private static volatile FileTime playerStamp;

    private ShaderPolicy() {}

    /** Install/refresh the managed whitelist (manifest shader pack + shader whitelist) and the player file path. */
    static void update(ClientManifest manifest, Path file) {
        List<String> next = new ArrayList<>();
        if (manifest.shader != null && manifest.shader.file != null) next.add(manifest.shader.file);
        if (manifest.shaderWhitelist != null) next.addAll(manifest.shaderWhitelist);
        managed = List.copyOf(next);
        playerFile = file;
        // Clearing the stamp forces the comparison below to fail, so the player file is always
        // re-read after an update.
        playerStamp = null;
        refreshPlayerFile();
    }

    public static boolean isAllowed(String packName) {
        refreshPlayerFile();
        // Called on every check; refreshPlayerFile costs only a modification-time lookup while the
        // file is unchanged.
        return Patterns.anyMatch(managed, packName) || Patterns.anyMatch(player, packName);
    }

    /**
     * Synchronized so concurrent callers never interleave the read with the stamp write.
     */
    private static synchronized void refreshPlayerFile() {
        Path file = playerFile;
        if (file == null) return;
        FileTime stamp;
        try {
            stamp = Files.exists(file) ? Files.getLastModifiedTime(file) : null;
        } catch (IOException e) {
            return; // broken fs right now — keep the previous cached values
        }
        // A missing file gives a null stamp and never matches, so readPlayerFile runs and
        // recreates the file with its header.
        if (stamp != null && stamp.equals(playerStamp)) return; // unchanged since last read
        player = List.copyOf(readPlayerFile(file));
        try {
            playerStamp = Files.getLastModifiedTime(file);
        } catch (IOException e) {
            playerStamp = null; // re-read next time rather than cache possibly-stale lines
        }
    }

    private static List<String> readPlayerFile(Path file) {
        try {
            if (!Files.exists(file)) {
                // A missing file is created holding only the header comments, and no player
                // entries apply yet.
                Files.createDirectories(file.getParent());
                Files.writeString(file, PLAYER_FILE_HEADER, StandardCharsets.UTF_8);
                return List.of();
            }
            List<String> out = new ArrayList<>();
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String t = line.trim();
                // Surrounding whitespace is trimmed, so blank lines and "#" comments are ignored
                // even when indented.
                if (!t.isEmpty() && !t.startsWith("#")) out.add(t);
            }
            return out;
        } catch (IOException e) {
            DepartedUpdater.LOGGER.warn("[Departed] Could not read shader whitelist", e);
            return List.of();
        }
    }
}
