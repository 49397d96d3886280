package dev.departed.cache.update;

import java.nio.file.Path;

/**
 * Progress of the file currently downloading, and the phase currently running.
 *
 * Written from worker threads and read from other threads: plain volatile
 * fields only, no synchronization.
 */
public final class DownloadProgress {
    private static volatile String label;
    private static volatile float fraction;
    private static volatile String applying;

    private DownloadProgress() {}

    /** Called by the updater's download(). */
    static void begin(Path dest) {
        fraction = 0f;
        label = describe(dest.getFileName().toString());
    }

    static void end() {
        label = null;
        fraction = 0f;
    }

    public static void update(float done) {
        fraction = Math.max(0f, Math.min(1f, done));
    }

    /** The file being downloaded, or null when idle. */
    public static String label() { return label; }

    /** 0..1 across the current file. */
    public static float fraction() { return fraction; }

    /** A phase that is not a download (extracting/installing). */
    public static String applying() { return applying; }

    public static void applying(String what) { applying = what; }

    /** Human-readable label from a temp name: strip the .tmp/.part suffixes and file extensions, with friendly names for Departed files. */
    private static String describe(String file) {
        String name = file;
        if (name.endsWith(".tmp")) name = name.substring(0, name.length() - 4);
        if (name.endsWith(".part")) name = name.substring(0, name.length() - 5);
        if (name.startsWith("departed-") && name.endsWith(".jar")) {
            return "Departed " + name.substring("departed-".length(), name.length() - 4);
        }
        if (name.startsWith("DepartedPhoton")) return "Departed shaders";
        if (name.endsWith(".jar")) name = name.substring(0, name.length() - 4);
        if (name.endsWith(".zip")) name = name.substring(0, name.length() - 4);
        return name;
    }
}
