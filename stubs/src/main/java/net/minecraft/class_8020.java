package net.minecraft;

/** Stand-in for Minecraft's LogoDrawer: draws the game's logo and edition banner. */
public class class_8020 {
    public static final class_2960 LOGO = class_2960.method_60655("minecraft", "textures/gui/title/minecraft.png");
    private final boolean field_41811;

    public class_8020(boolean ignoreAlpha) { this.field_41811 = ignoreAlpha; }

    /** draw(context, screenWidth, alpha, y) */
    public void method_48210(class_332 g, int screenWidth, float alpha, int y) {
        g.method_25293(class_10799.field_56883, LOGO, screenWidth / 2 - 128, y, 0, 0, 256, 44, 256, 44, 256, 64,
                class_9848.method_61317(field_41811 ? 1f : alpha));
    }
}
