package net.minecraft;

/** Stand-in for Minecraft's MathHelper. */
public final class class_3532 {
    private class_3532() {}

    /** clamp */
    public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    /** ceil */
    public static int method_15386(float value) { return (int) Math.ceil(value); }
}
