package dev.departed.cache;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * Classic mode is a client-side preference, persisted as a marker file in the config
 * directory. Toggling it reapplies the local packs.
 */
public final class ClassicMode {
    /** URL fragment identifying the environment texture pack. */
    private static final String TEXTURE_PACK_BASE = "packs.gameserver.example/environment.zip";
    /**
     * Read once when the class loads. Resolving the path also performs the legacy rename.
     */
    private static volatile boolean classic = Files.exists(markerFile());

    private ClassicMode() {
    }

    public static boolean isClassic() {
        return classic;
    }

    public static boolean isTexturePackUrl(String url) {
        return url != null && url.contains(TEXTURE_PACK_BASE);
    }

    public static void toggle(class_310 minecraft) {
        // The in-memory value flips before persisting. If writing fails, the new choice lasts only
        // for this session.
        classic = !classic;
        persist();
        DepartedCache.LOGGER.info("[Departed] Classic mode {}", classic ? "on" : "off");
        LocalPacks.reapply(minecraft);
    }

    /** config/departed-classic.marker persists the choice. A legacy
        departedcache-classic.marker is moved to the current name; if the move
        fails, the legacy file is used. */
    private static Path markerFile() {
        Path dir = FabricLoader.getInstance().getConfigDir();
        Path current = dir.resolve("departed-classic.marker");
        Path legacy = dir.resolve("departedcache-classic.marker");
        // Migration happens only while the current file is absent, so an existing current marker
        // always wins.
        if (!Files.exists(current) && Files.exists(legacy)) {
            try {
                Files.move(legacy, current);
            } catch (Exception ignored) {
                // If the rename fails, the legacy file is used, and later writes go to it.
                return legacy;
            }
        }
        return current;
    }

    private static void persist() {
        try {
            if (classic) {
                Files.createFile(markerFile());
            } else {
                Files.deleteIfExists(markerFile());
            }
        } catch (Exception e) {
            DepartedCache.LOGGER.warn("[Departed] Could not persist classic mode choice", e);
        }
    }
}
