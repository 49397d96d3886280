package dev.departed.cache.update;

import java.util.List;

/**
 * Name patterns for shader packs and mod ids: {@code *} matches any run of characters, everything
 * else matches itself, case-sensitively.
 */
public final class Patterns {
    private Patterns() {}

    /** True when {@code name} matches at least one of {@code patterns}. */
    public static boolean anyMatch(List<String> patterns, String name) {
        if (patterns == null || name == null) return false;
        for (String p : patterns) {
            if (p == null) continue;
            if (p.equals(name)) return true;
            if (p.contains("*") && name.matches(("\\Q" + p + "\\E").replace("*", "\\E.*\\Q"))) return true;
        }
        return false;
    }
}
