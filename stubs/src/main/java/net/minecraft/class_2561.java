package net.minecraft;

import java.util.List;
import java.util.Optional;

/** Stand-in for Minecraft's Text: content, style and sibling texts. */
public interface class_2561 extends class_5348 {
    class_2583 method_10866();

    class_7417 method_10851();

    List<class_2561> method_10855();

    static class_5250 method_43470(String literal) { return new class_5250(new class_2585(literal), class_2583.field_24360); }

    static class_5250 method_43473() { return method_43470(""); }

    static class_5250 method_43471(String key) { return new class_5250(new class_2588(key), class_2583.field_24360); }

    /** The whole text as one plain string. */
    default String getString() {
        StringBuilder b = new StringBuilder();
        method_27658((style, text) -> { b.append(text); return Optional.empty(); }, class_2583.field_24360);
        return b.toString();
    }

    @Override
    default <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
        class_2583 own = method_10866().method_27702(style);
        // Content reaches the visitor as one asString() string, whereas Minecraft's translatable
        // content visits each translated part separately.
        Optional<T> r = visitor.accept(own, method_10851().asString());
        if (r.isPresent()) return r;
        for (class_2561 sibling : method_10855()) {
            r = sibling.method_27658(visitor, own);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }
}
