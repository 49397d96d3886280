package net.minecraft;

/** Stand-in for Minecraft's ChatHud: the chat's width from its option. */
public final class class_338 {
    private class_338() {}

    /** getWidth(widthOption): 40 to 320 pixels. */
    public static int method_1806(double widthOption) {
        return (int) Math.floor(widthOption * 280.0 + 40.0);
    }
}
