package net.minecraft;

/** Stand-in for Minecraft's RenderTickCounter (field_51956 = a whole tick). */
public final class class_9779 {
    public static final class_9779 field_51956 = new class_9779();

    private class_9779() {}

    /** getTickProgress: frames are drawn at the end of a tick. */
    public float method_60637(boolean ignoreFreeze) { return 1.0f; }
}
