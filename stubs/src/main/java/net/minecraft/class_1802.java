package net.minecraft;

/** Stand-in for Minecraft's Items: the items the stand-in game knows. */
public final class class_1802 {
    /** FILLED_MAP */
    public static final class_1792 field_8204 = new class_1806();

    private class_1802() {}
}
