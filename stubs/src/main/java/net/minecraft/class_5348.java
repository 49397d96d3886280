package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's StringVisitable: text that can be visited segment by segment. */
public interface class_5348 {
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    /** StyledVisitor: sees each styled run of text; a present result stops the visit. */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
