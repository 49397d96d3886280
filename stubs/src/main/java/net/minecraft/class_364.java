package net.minecraft;

/** Stand-in for Minecraft's Element: something on a screen that takes input. */
public interface class_364 {
    /** keyPressed */
    default boolean method_25404(class_11908 key) { return false; }

    /** mouseClicked */
    default boolean method_25402(class_11909 click, boolean doubled) { return false; }
}
