package net.minecraft;

/** Stand-in for Minecraft's Style: colour and insertion; unset parts inherit from the parent. */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null);
    private final class_5251 color;
    private final String insertion;

    private class_2583(class_5251 color, String insertion) {
        this.color = color;
        this.insertion = insertion;
    }

    public class_5251 method_10973() { return color; }
    public String method_10955() { return insertion; }

    /** withColor */
    public class_2583 method_27703(class_5251 color) { return new class_2583(color, insertion); }

    /** withInsertion */
    public class_2583 method_10975(String insertion) { return new class_2583(color, insertion); }

    /** withParent: this style's own parts over the parent's. */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, insertion != null ? insertion : parent.insertion);
    }
}
