// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.loader.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;

/**
 * Versions and version ranges. A semantic version is {@code N(.N)*[-pre][+build]}: numeric parts
 * compare one by one (missing parts count as 0), a pre-release sorts before its release, build
 * metadata is ignored. Anything else is kept as a plain string and compared as one.
 */
public final class VersionImpl implements Version {
    private final String friendly;
    private final int[] parts;   // null: not semantic
    private final String pre;    // null: a release; "" sorts below every real pre-release

    private VersionImpl(String friendly, int[] parts, String pre) {
        this.friendly = friendly;
        this.parts = parts;
        this.pre = pre;
    }

    /** A semantic version if the string is one, else a string version. */
    public static VersionImpl lenient(String s) {
        // Both outcomes are this one class, never a SemanticVersion, unlike Fabric Loader, whose
        // Version.parse gives a SemanticVersion for semantic strings and a separate string-version
        // class for the rest.
        try {
            return semantic(s);
        } catch (VersionParsingException e) {
            return new VersionImpl(s, null, null);
        }
    }

    public static VersionImpl semantic(String s) throws VersionParsingException {
        Parsed p = parse(s, false);
        return new VersionImpl(s, p.parts, p.pre);
    }

    @Override
    public String getFriendlyString() {
        return friendly;
    }

    @Override
    public int compareTo(Version other) {
        if (!(other instanceof VersionImpl o) || parts == null || o.parts == null) {
            return friendly.compareTo(other.getFriendlyString());
        }
        for (int i = 0, n = Math.max(parts.length, o.parts.length); i < n; i++) {
            int c = Integer.compare(i < parts.length ? parts[i] : 0, i < o.parts.length ? o.parts[i] : 0);
            if (c != 0) return c;
        }
        if (pre == null || o.pre == null) return pre == null ? (o.pre == null ? 0 : 1) : -1;
        String[] a = pre.isEmpty() ? new String[0] : pre.split("\\.");
        String[] b = o.pre.isEmpty() ? new String[0] : o.pre.split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            boolean an = a[i].chars().allMatch(Character::isDigit), bn = b[i].chars().allMatch(Character::isDigit);
            int c = an && bn ? Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i]))
                    : an != bn ? (an ? -1 : 1) : a[i].compareTo(b[i]);
            if (c != 0) return c;
        }
        return Integer.compare(a.length, b.length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VersionImpl v && compareTo(v) == 0;
    }

    @Override
    public int hashCode() {
        return parts == null ? friendly.hashCode() : Arrays.hashCode(trimmed()) * 31 + String.valueOf(pre).hashCode();
    }

    private int[] trimmed() {
        int n = parts.length;
        while (n > 0 && parts[n - 1] == 0) n--;
        return Arrays.copyOf(parts, n);
    }

    @Override
    public String toString() {
        return friendly;
    }

    // ---- ranges ----

    public static VersionPredicate parsePredicate(String s) throws VersionParsingException {
        if (s == null || s.isBlank()) throw new VersionParsingException("empty version predicate");
        List<Predicate<Version>> terms = new ArrayList<>();
        for (String t : s.trim().split("\\s+")) terms.add(term(t));
        String text = s.trim();
        return new VersionPredicate() {
            @Override
            public boolean test(Version v) {
                for (Predicate<Version> t : terms) if (!t.test(v)) return false;
                return true;
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }

    private static Predicate<Version> term(String t) throws VersionParsingException {
        if (t.equals("*")) return v -> true;
        String op = "";
        for (String o : new String[] {">=", "<=", ">", "<", "=", "^", "~"}) {
            if (t.startsWith(o)) { op = o; break; }
        }
        String rest = t.substring(op.length());
        Parsed p = parse(rest, op.isEmpty() || op.equals("="));
        VersionImpl v = new VersionImpl(rest, p.parts, p.pre);
        if (p.wildcardAt >= 0) {   // 1.2.x: >=1.2.0- and <1.3.0-
            if (p.wildcardAt == 0) return x -> true;
            VersionImpl lo = bound(p.parts, p.wildcardAt, false), hi = bound(p.parts, p.wildcardAt, true);
            return x -> x.compareTo(lo) >= 0 && x.compareTo(hi) < 0;
        }
        switch (op) {
            case ">=": return x -> x.compareTo(v) >= 0;
            case "<=": return x -> x.compareTo(v) <= 0;
            case ">": return x -> x.compareTo(v) > 0;
            case "<": return x -> x.compareTo(v) < 0;
            case "^": {
                VersionImpl hi = bound(p.parts, 1, true);
                return x -> x.compareTo(v) >= 0 && x.compareTo(hi) < 0;
            }
            case "~": {
                VersionImpl hi = bound(p.parts, Math.min(2, p.parts.length), true);
                return x -> x.compareTo(v) >= 0 && x.compareTo(hi) < 0;
            }
            default: return x -> x.compareTo(v) == 0;
        }
    }

    /** The lowest version (pre-release "") with the first {@code keep} parts, bumping the last kept one if {@code up}. */
    private static VersionImpl bound(int[] parts, int keep, boolean up) {
        int[] b = Arrays.copyOf(parts, Math.max(keep, 1));
        if (up) b[keep - 1]++;
        return new VersionImpl(Arrays.toString(b) + (up ? "-" : ""), b, "");
    }

    private record Parsed(int[] parts, String pre, int wildcardAt) {}

    private static Parsed parse(String s, boolean wildcards) throws VersionParsingException {
        String core = s;
        int plus = core.indexOf('+');
        if (plus >= 0) {
            if (!core.substring(plus + 1).matches("[0-9A-Za-z-]+(\\.[0-9A-Za-z-]+)*")) throw bad(s);
            core = core.substring(0, plus);
        }
        String pre = null;
        int dash = core.indexOf('-');
        if (dash >= 0) {
            pre = core.substring(dash + 1);
            core = core.substring(0, dash);
            if (!pre.matches("[0-9A-Za-z-]+(\\.[0-9A-Za-z-]+)*")) throw bad(s);
        }
        String[] comps = core.split("\\.", -1);
        int[] parts = new int[comps.length];
        int wildcardAt = -1;
        for (int i = 0; i < comps.length; i++) {
            String c = comps[i];
            if (wildcards && (c.equals("x") || c.equals("X") || c.equals("*"))) {
                if (wildcardAt < 0) wildcardAt = i;
            } else if (wildcardAt >= 0 || !c.matches("\\d{1,9}")) {
                throw bad(s);
            } else {
                parts[i] = Integer.parseInt(c);
            }
        }
        if (wildcardAt >= 0 && pre != null) throw bad(s);
        return new Parsed(parts, pre, wildcardAt);
    }

    private static VersionParsingException bad(String s) {
        return new VersionParsingException("not a semantic version: '" + s + "'");
    }
}
