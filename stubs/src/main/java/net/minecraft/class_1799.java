package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's ItemStack: an item with its components. */
public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(null);
    private final class_1792 item;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) { this.item = item; }

    /** isOf */
    public boolean method_31574(class_1792 item) { return this.item != null && this.item == item; }

    /** get: the component, or null. */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) { return (T) components.get(type); }

    /** set */
    public <T> void method_57379(class_9331<T> type, T value) {
        if (item != null) components.put(type, value);
    }

    /** hasGlint */
    public boolean method_7958() { return Boolean.TRUE.equals(method_58694(class_9334.GLINT)); }
}
