package net.minecraft;

/** Stand-in for Minecraft's RegistryKey: the id a value is registered under. */
public record class_5321<T>(class_2960 id) {
    public static <T> class_5321<T> of(class_2960 id) { return new class_5321<>(id); }

    /** getValue */
    public class_2960 method_29177() { return id; }
}
