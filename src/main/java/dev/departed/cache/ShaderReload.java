package dev.departed.cache;

import dev.departed.cache.update.DepartedUpdater;
import dev.departed.cache.update.DownloadProgress;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

/**
 * Applies a freshly-updated Departed shader pack without restarting the game.
 *
 * An update marks the shader reload pending. Two cases:
 *  - Iris isn't running the Departed pack: nothing to do, it loads next launch.
 *  - It IS running the Departed pack: reload it in place. A short notice is shown first so the
 *    player knows the update is being applied.
 */
public final class ShaderReload {

    /** Ticks to let the notice render before touching Iris (~0.15 s). */
    private static final int NOTICE_TICKS = 3;

    private ShaderReload() {}

    /**
     * -1 means no notice is counting down. A non-negative value means the notice is showing and
     * the reload is waiting.
     */
    private static int noticeTicks = -1;

    public static void tick(class_310 client) {
        if (!DepartedUpdater.shaderReloadPending) return;

        // First pending tick: when Departed isn't the active pack, the flag is just cleared and
        // nothing is shown.
        if (noticeTicks < 0) {
            if (!irisRunningDeparted()) {
                DepartedUpdater.shaderReloadPending = false;
                return;
            }
            noticeTicks = NOTICE_TICKS;
            DownloadProgress.applying("Applying shader update");
            return;
        }

        // Counts 3 -> 2 -> 1 on the following ticks. The reload runs on the third tick after the
        // notice appears.
        if (--noticeTicks > 0) return;
        noticeTicks = -1;
        // Cleared before reloading, so a reload that fails isn't retried every tick.
        DepartedUpdater.shaderReloadPending = false;
        try {
            reload(client);
        } finally {
            // In a finally block so the "applying" notice is always cleared, even if reload
            // throws.
            DownloadProgress.applying(null);
        }
    }

    private static boolean irisRunningDeparted() {
        try {
            Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
            if (!(boolean) iris.getMethod("isPackInUseQuick").invoke(null)) return false;
            Object pack = iris.getMethod("getCurrentPackName").invoke(null);
            return pack != null && pack.toString().equalsIgnoreCase(DepartedUpdater.shaderFile);
        } catch (Throwable e) {
            return false;
        }
    }

    private static void reload(class_310 client) {
        try {
            Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
            // Rechecked because the active pack may have changed during the notice ticks.
            if (!(boolean) iris.getMethod("isPackInUseQuick").invoke(null)) return;
            Object pack = iris.getMethod("getCurrentPackName").invoke(null);
            if (pack == null || !pack.toString().equalsIgnoreCase(DepartedUpdater.shaderFile)) return;
            iris.getMethod("reload").invoke(null);
            DepartedCache.LOGGER.info("[Departed] Reloaded {} after an update", pack);

            class_370.method_1990(client.method_1566(),
                    class_370.class_9037.field_47588,
                    class_2561.method_43470("Departed shaders updated"),
                    class_2561.method_43470("Now using the latest version."));
        } catch (ClassNotFoundException ignored) {
            // Iris isn't installed.
        } catch (Throwable e) {
            DepartedCache.LOGGER.warn("[Departed] Could not reload the updated shader pack (press R to reload it)", e);
        }
    }
}
