package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's RegistryEntry: a value and, when registered, its key. */
public interface class_6880<T> {
    /** getKey: empty for a direct (unregistered) entry. */
    Optional<class_5321<T>> method_40230();

    static <T> class_6880<T> of(class_5321<T> key, T value) { return new Entry<>(Optional.of(key), value); }

    static <T> class_6880<T> direct(T value) { return new Entry<>(Optional.empty(), value); }

    record Entry<T>(Optional<class_5321<T>> method_40230, T value) implements class_6880<T> {}
}
