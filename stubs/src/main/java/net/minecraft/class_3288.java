package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

/** Stand-in for Minecraft's ResourcePackProfile: one pack (a zip or folder, or a built-in one). */
public final class class_3288 {
    private final String id;
    private final Path path;
    private final boolean required;
    private final class_3281 compatibility;

    public class_3288(String id, Path path, boolean required, class_3281 compatibility) {
        this.id = id;
        this.path = path;
        this.required = required;
        this.compatibility = compatibility;
    }

    public String method_14463() { return id; }

    /** isRequired: always enabled, never listed in the options. */
    public boolean method_14465() { return required; }

    public class_3281 method_14460() { return compatibility; }

    /** The pack's zip or folder; null for built-in packs. */
    public Path path() { return path; }

    /** The bytes of {@code entry} in the pack folder or zip {@code pack}; null when the pack lacks it. */
    static byte[] read(Path pack, String entry) throws IOException {
        if (Files.isDirectory(pack)) {
            Path f = pack.resolve(entry);
            return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        }
        try (ZipFile zip = new ZipFile(pack.toFile())) {
            var e = zip.getEntry(entry);
            if (e == null) return null;
            try (InputStream in = zip.getInputStream(e)) { return in.readAllBytes(); }
        }
    }
}
