package net.minecraft;

/** Stand-in for Minecraft's DyedColorComponent: an item's dye colour (RGB). */
public record class_9282(int rgb) {
    /** getColor: the stack's dye colour with full alpha, else {@code fallback}. */
    public static int method_57470(class_1799 stack, int fallback) {
        class_9282 dyed = stack.method_58694(class_9334.DYED_COLOR);
        return dyed == null ? fallback : class_9848.method_61334(dyed.rgb);
    }
}
