package net.minecraft;

/** Stand-in for Minecraft's TextRenderer: a fixed 6-pixel advance per character, 9 pixels high. */
public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) { return text == null ? 0 : text.length() * 6; }

    public int method_27525(class_5348 text) { return method_1727(((class_2561) text).getString()); }
}
