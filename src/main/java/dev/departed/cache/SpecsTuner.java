package dev.departed.cache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.sun.management.OperatingSystemMXBean;

import dev.departed.cache.update.DepartedUpdater;

import java.io.Reader;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_370;
import net.minecraft.class_4066;
import net.minecraft.class_5365;

/**
 * Detects weak hardware once (persisted to config/departed/specs.json) and, on low-end machines,
 * dials down the vanilla video settings + disables Iris shaders. It never re-triggers: the flag is
 * stored, so later launches leave the player's settings alone.
 */
public final class SpecsTuner {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final class Saved {
        boolean tuned;
        String tier;      // "low" or "normal"
        String gpu;
        double ramGb;
        double heapGb;
        int cores;
    }

    /**
     * Set before any work, so detection runs at most once per session even if a later step throws.
     */
    private static boolean checked = false;
    /** Detected tier after the first tick: "low" or "normal". */
    private static volatile String tier = "unknown";

    private SpecsTuner() {}

    /** The detected tier ("low"/"normal"), or "unknown" before detection runs (one tick in). */
    public static String tier() {
        return tier;
    }

    public static void tickOnce(class_310 client) {
        if (checked) return;
        checked = true;

        Path file = FabricLoader.getInstance().getConfigDir().resolve("departed").resolve("specs.json");
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                Saved saved = GSON.fromJson(r, Saved.class);
                // Only a readable file with tuned=true stops detection. A missing, unreadable or
                // untuned file leads to re-detection and a rewrite.
                if (saved != null && saved.tuned) {
                    if (saved.tier != null) tier = saved.tier;
                    return; // already tuned — respect the player's (possibly changed) settings
                }
            } catch (Exception ignored) {
                // fall through and re-detect
            }
        }

        Saved specs = new Saved();
        specs.gpu = gpuName();
        specs.ramGb = gb(totalRam());
        specs.heapGb = gb(Runtime.getRuntime().maxMemory());
        specs.cores = Runtime.getRuntime().availableProcessors();

        boolean low = isWeak(specs);
        specs.tier = low ? "low" : "normal";
        tier = specs.tier;
        // Stored as true for both tiers, so normal machines are not re-checked on later launches
        // either.
        specs.tuned = true;
        DepartedCache.LOGGER.info("[Departed] Hardware: {} | {} GB RAM | {} GB heap | {} cores -> {}",
                specs.gpu, specs.ramGb, specs.heapGb, specs.cores, specs.tier);

        if (low) applyLowEnd(client);
        // Seed iris.properties only when Iris isn't loaded.
        if (!FabricLoader.getInstance().isModLoaded("iris")) seedIrisConfig(!low);

        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(specs, w);
            }
        } catch (Exception e) {
            DepartedCache.LOGGER.warn("[Departed] Could not save specs.json", e);
        }
    }

    static boolean isWeak(Saved s) {
        // A ramGb of 0 means total RAM couldn't be read (see totalRam), so the RAM check is
        // skipped rather than treated as weak.
        if (s.ramGb > 0 && s.ramGb < 7.5) return true;
        if (s.cores <= 4) return true;
        // Heap goes through gb() rounding first: a 2.75 GiB heap rounds to 2.8 and does not count
        // as weak.
        if (s.heapGb < 2.8) return true;

        // If the renderer query failed, the name is "unknown", which matches none of the patterns
        // below.
        String g = s.gpu.toLowerCase(Locale.ROOT);
        if (g.contains("llvmpipe") || g.contains("softpipe") || g.contains("basic render")
                || g.contains("swiftshader")) return true;            // software rasterizer
        // Any lowercase name containing "intel" counts as weak unless it also contains "arc"
        // anywhere.
        if (g.contains("intel") && !g.contains("arc")) return true;   // integrated Intel (not Arc)
        // AMD integrated graphics ("Radeon Graphics", Vega 3/6/8).
        if (g.matches(".*radeon(\\(tm\\))? graphics.*")
                || g.matches(".*vega [368]\\b.*")) return true;
        return g.contains("mali") || g.contains("adreno") || g.contains("powervr"); // mobile/ARM iGPU
    }

    private static void applyLowEnd(class_310 client) {
        class_315 o = client.field_1690;
        o.method_75329().method_41748(class_5365.field_25427);
        // min() keeps a lower value the player already chose: 12 becomes 8, and 4 stays 4.
        o.method_42503().method_41748(Math.min(o.method_42503().method_41753(), 8));
        o.method_42510().method_41748(Math.min(o.method_42510().method_41753(), 6));
        o.method_42475().method_41748(class_4066.field_18198);
        o.method_42435().method_41748(false);
        o.method_41805().method_41748(1);
        // Writes the changed options to disk before the toast is shown.
        o.method_1640();

        boolean shadersOff = disableIrisShaders();
        class_370.method_1990(client.method_1566(), class_370.class_9037.field_47588,
                class_2561.method_43470("Low-end PC detected"),
                class_2561.method_43470(shadersOff
                        ? "Shaders, textures and some video settings were turned down. Press K to try shaders."
                        : "Some video settings were turned down for smoother play."));
    }

    /**
     * Writes config/iris.properties with the Departed shader pack selected, but only if that file
     * doesn't already exist, so an existing Iris setup is kept.
     */
    private static void seedIrisConfig(boolean enable) {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("iris.properties");
        if (Files.exists(file)) return;
        try {
            Files.writeString(file,
                    "#Iris configuration - Departed defaults\n"
                            + "enableShaders=" + enable + "\n"
                            + "shaderPack=" + DepartedUpdater.shaderFile + "\n");
        } catch (Exception e) {
            DepartedCache.LOGGER.warn("[Departed] Could not write iris.properties", e);
        }
    }

    /** Disables Iris shaders via its API. Returns false if Iris isn't present or the call fails. */
    private static boolean disableIrisShaders() {
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            Object config = api.getMethod("getConfig").invoke(instance);
            config.getClass().getMethod("setShadersEnabledAndApply", boolean.class).invoke(config, false);
            // Returns true only when the disabling call itself returned without throwing.
            return true;
        } catch (ClassNotFoundException notInstalled) {
            return false;
        } catch (Exception e) {
            DepartedCache.LOGGER.warn("[Departed] Could not turn off Iris shaders", e);
            return false;
        }
    }

    private static String gpuName() {
        try {
            return RenderSystem.getDevice().getRenderer();
        } catch (Exception e) {
            return "unknown";
        }
    }

    private static long totalRam() {
        try {
            if (ManagementFactory.getOperatingSystemMXBean() instanceof OperatingSystemMXBean os) {
                return os.getTotalMemorySize();
            }
        } catch (Throwable ignored) {
            // not a com.sun.management JVM
        }
        // 0 is the "unknown" value that isWeak skips.
        return 0;
    }

    private static double gb(long bytes) {
        // Rounds to one decimal of GiB: 2,952,790,016 bytes is 2.75 GiB, and 27.5 rounds up to 28,
        // giving 2.8.
        return Math.round((bytes / (1024.0 * 1024 * 1024)) * 10) / 10.0;
    }
}
