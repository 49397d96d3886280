package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's MutableText. */
public final class class_5250 implements class_2561 {
    private final class_7417 content;
    private class_2583 style;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(class_7417 content, class_2583 style) {
        this.content = content;
        this.style = style;
    }

    @Override public class_2583 method_10866() { return style; }
    @Override public class_7417 method_10851() { return content; }
    @Override public List<class_2561> method_10855() { return siblings; }

    /** append */
    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) { this.style = style; return this; }

    /**
     * Gives the plain string here; Minecraft's toString shows the content, siblings and style.
     */
    @Override public String toString() { return getString(); }
}
