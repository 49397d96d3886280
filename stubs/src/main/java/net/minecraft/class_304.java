package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's KeyBinding, with the key-to-binding lookup. */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<Integer, class_304> BY_KEY = new HashMap<>();
    private final String id;
    private class_3675.class_306 bound;

    public class_304(String id, int defaultKey) {
        this.id = id;
        this.bound = class_3675.class_307.field_1668.method_1447(defaultKey);
        ALL.add(this);
        method_1426();
    }

    /** setBoundKey */
    public void method_1422(class_3675.class_306 key) { this.bound = key; }

    public class_3675.class_306 boundKey() { return bound; }

    public boolean isUnbound() { return bound.equals(class_3675.field_16237); }

    /** updateKeysByCode: rebuilds the lookup from the bindings' keys. */
    public static void method_1426() {
        BY_KEY.clear();
        for (class_304 k : ALL) if (!k.isUnbound()) BY_KEY.put(k.bound.code(), k);
    }

    /** The binding a key press reaches, or null. */
    public static class_304 byKey(int code) { return BY_KEY.get(code); }

    @Override public String toString() { return id; }
}
