package net.minecraft;

/** Stand-in for Minecraft's SystemToast: a title and a description. */
public class class_370 {
    public final class_9037 type;
    public final class_2561 title;
    public final class_2561 description;

    private class_370(class_9037 type, class_2561 title, class_2561 description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    /** show */
    public static void method_1990(class_374 manager, class_9037 type, class_2561 title, class_2561 description) {
        // Minecraft's show updates a toast of this type already shown; this stub always adds a new
        // one.
        manager.add(new class_370(type, title, description));
    }

    /** Type */
    public static final class class_9037 {
        public static final class_9037 field_47588 = new class_9037();
    }
}
