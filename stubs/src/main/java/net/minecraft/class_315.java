package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Stand-in for Minecraft's GameOptions, kept in options.txt of the run folder. */
public class class_315 {
    public final List<String> field_1887 = new ArrayList<>();
    public final List<String> field_1846 = new ArrayList<>();
    public final class_304 field_1844 = new class_304("key.advancements", 76);
    private final class_7172<Double> chatScale = new class_7172<>(1.0);
    private final class_7172<Double> chatWidth = new class_7172<>(1.0);
    private final class_7172<Double> textBackgroundOpacity = new class_7172<>(0.5);
    private final class_7172<class_5365> graphicsMode = new class_7172<>(class_5365.field_25428);
    private final class_7172<Integer> viewDistance = new class_7172<>(12);
    private final class_7172<Integer> simulationDistance = new class_7172<>(12);
    private final class_7172<class_4066> cloudRenderMode = new class_7172<>(class_4066.field_18164);
    private final class_7172<Boolean> entityShadows = new class_7172<>(true);
    private final class_7172<Integer> mipmapLevels = new class_7172<>(4);
    private final Path file;

    public class_315(class_310 client, File runDir) {
        this.file = runDir.toPath().resolve("options.txt");
        load();
    }

    public class_7172<Double> method_42554() { return chatScale; }
    public class_7172<Double> method_42556() { return chatWidth; }
    public class_7172<class_5365> method_75329() { return graphicsMode; }
    public class_7172<Integer> method_42503() { return viewDistance; }
    public class_7172<Integer> method_42510() { return simulationDistance; }
    public class_7172<class_4066> method_42475() { return cloudRenderMode; }
    public class_7172<Boolean> method_42435() { return entityShadows; }
    public class_7172<Integer> method_41805() { return mipmapLevels; }

    /** getTextBackgroundColor(fallback): the chat background at the set opacity. */
    public int method_19344(int fallback) {
        // The fallback argument is ignored. Minecraft returns it when the background is set for
        // chat only, while this stub always uses the opacity, so 0.5 gives 127 << 24.
        return (int) (textBackgroundOpacity.method_41753() * 255) << 24;
    }

    private void load() {
        if (!Files.exists(file)) return;
        Properties p = new Properties();
        try (var r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            return;
        }
        // Packs are read as a comma-separated list. Minecraft's options.txt holds them as a JSON
        // array, which this parser would split into ids that still carry brackets and quotes.
        field_1887.addAll(list(p.getProperty("resourcePacks")));
        field_1846.addAll(list(p.getProperty("incompatibleResourcePacks")));
        if (p.getProperty("graphicsMode") != null) graphicsMode.method_41748(class_5365.valueOf(p.getProperty("graphicsMode")));
        if (p.getProperty("renderDistance") != null) viewDistance.method_41748(Integer.parseInt(p.getProperty("renderDistance")));
        if (p.getProperty("simulationDistance") != null) simulationDistance.method_41748(Integer.parseInt(p.getProperty("simulationDistance")));
        if (p.getProperty("renderClouds") != null) cloudRenderMode.method_41748(class_4066.valueOf(p.getProperty("renderClouds")));
        if (p.getProperty("entityShadows") != null) entityShadows.method_41748(Boolean.parseBoolean(p.getProperty("entityShadows")));
        if (p.getProperty("mipmapLevels") != null) mipmapLevels.method_41748(Integer.parseInt(p.getProperty("mipmapLevels")));
        if (p.getProperty("key_key.advancements") != null) field_1844.method_1422(class_3675.class_307.field_1668.method_1447(Integer.parseInt(p.getProperty("key_key.advancements"))));
    }

    private static List<String> list(String s) {
        List<String> out = new ArrayList<>();
        if (s == null || s.isBlank()) return out;
        for (String e : s.split(",")) if (!e.isBlank()) out.add(e.trim());
        return out;
    }

    /** write: saves the options to options.txt. */
    public void method_1640() {
        List<String> lines = new ArrayList<>();
        lines.add("resourcePacks=" + String.join(",", field_1887));
        lines.add("incompatibleResourcePacks=" + String.join(",", field_1846));
        lines.add("graphicsMode=" + graphicsMode.method_41753());
        lines.add("renderDistance=" + viewDistance.method_41753());
        lines.add("simulationDistance=" + simulationDistance.method_41753());
        lines.add("renderClouds=" + cloudRenderMode.method_41753());
        lines.add("entityShadows=" + entityShadows.method_41753());
        lines.add("mipmapLevels=" + mipmapLevels.method_41753());
        // The binding is stored as a key code number, whereas Minecraft writes a key name such as
        // key.keyboard.l.
        lines.add("key_key.advancements=" + field_1844.boundKey().code());
        try {
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            class_310.LOGGER.warn("Failed to save options", e);
        }
    }
}
