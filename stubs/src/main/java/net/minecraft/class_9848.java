package net.minecraft;

/** Stand-in for Minecraft's ColorHelper: packed ARGB colours. */
public final class class_9848 {
    private class_9848() {}

    /** getArgb */
    public static int method_61324(int a, int r, int g, int b) {
        return (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255;
    }

    /** getWhite: white with the given alpha. */
    public static int method_61317(float alpha) { return method_61324((int) (alpha * 255.0f), 255, 255, 255); }

    /** fullAlpha */
    public static int method_61334(int rgb) { return rgb | 0xFF000000; }
}
