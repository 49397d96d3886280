/*
 * Parsing runs once, when INSTANCE is initialized. The GLSL file is read from the jar as text,
 * RACE_COUNT comes from its #define, and each named const array is flattened into a plain list of
 * numbers in declaration order. A failure logs a warning and leaves that table and every later one
 * null, which valid then reports.
 */
package dev.departed.cache.armor;

import dev.departed.cache.DepartedCache;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Per-race tables parsed from the const arrays in the bundled race_traits.glsl.
 */
final class RaceTraits {

    static final RaceTraits INSTANCE = load();

    int count;
    float[] liftScale;
    int[] range;
    float[] pos, size, euler, pivot, axis;
    float[] lift;
    float[] anim;
    int[] role;
    float[] hang;
    float[] dyes;

    private RaceTraits() {
    }

    /** False when any of the required tables failed to load. */
    boolean valid() {
        // Because load stops at the first failure and dyes is assigned last, a non-null dyes
        // already implies that every table loaded.
        return range != null && pos != null && anim != null && role != null
                && hang != null && dyes != null;
    }

    private static RaceTraits load() {
        RaceTraits t = new RaceTraits();
        try (InputStream in = RaceTraits.class.getResourceAsStream("/assets/departed/cem/race_traits.glsl")) {
            if (in == null) {
                throw new IOException("race_traits.glsl missing");
            }
            String src = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher count = Pattern.compile("#define\\s+RACE_COUNT\\s+(\\d+)").matcher(src);
            // A missing RACE_COUNT define yields 0 instead of failing the load.
            t.count = count.find() ? Integer.parseInt(count.group(1)) : 0;
            t.liftScale = floats(src, "RACE_LIFT_SCALE");
            t.range = ints(src, "RACE_RANGE");
            t.pos = floats(src, "RACE_POS");
            t.size = floats(src, "RACE_SIZE");
            t.euler = floats(src, "RACE_EULER");
            t.pivot = floats(src, "RACE_PIVOT");
            t.axis = floats(src, "RACE_AXIS");
            t.lift = floats(src, "RACE_LIFT");
            t.anim = floats(src, "RACE_ANIM");
            t.role = ints(src, "RACE_ROLE");
            t.hang = floats(src, "RACE_HANG");
            t.dyes = floats(src, "DEP_RACE_DYES");
        } catch (Exception e) {
            DepartedCache.LOGGER.warn("[Departed] Could not load race traits - races won't draw on 3D armor", e);
        }
        return t;
    }

    private static List<String> numbers(String src, String name) {
        // Matches a declaration such as const T NAME[n] = T[n](...); and captures everything up to
        // the first ); even across lines.
        Matcher m = Pattern.compile(
                "const\\s+\\w+\\s+" + name + "\\[\\d+\\]\\s*=\\s*\\w+\\[\\d+\\]\\((.*?)\\);",
                Pattern.DOTALL).matcher(src);
        if (!m.find()) {
            throw new IllegalStateException("table " + name + " not found");
        }
        // Removing the vec, ivec and uvec constructor names keeps their digits out of the result:
        // vec3(1.0, -2.5, 4) yields 1.0, -2.5 and 4.
        String body = m.group(1).replaceAll("[iu]?vec\\d", "");
        Matcher n = Pattern.compile("-?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?").matcher(body);
        List<String> out = new ArrayList<>();
        while (n.find()) {
            out.add(n.group());
        }
        return out;
    }

    private static float[] floats(String src, String name) {
        List<String> v = numbers(src, name);
        float[] out = new float[v.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = Float.parseFloat(v.get(i));
        }
        return out;
    }

    private static int[] ints(String src, String name) {
        List<String> v = numbers(src, name);
        int[] out = new int[v.size()];
        for (int i = 0; i < out.length; i++) {
            // Values are parsed as floats and rounded, so 3, 3.0 and 2.6 all become 3.
            out[i] = Math.round(Float.parseFloat(v.get(i)));
        }
        return out;
    }
}
