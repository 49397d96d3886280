package net.minecraft;

/**
 * Stand-in for Minecraft's MapColor: a colour byte is a base colour id (high six bits) and a
 * brightness (low two bits); id 0 is transparent. The stand-in keeps a few base colours.
 */
public final class class_3620 {
    private static final int[] BASE = {0, 0x7FB238, 0xF7E9A3, 0xFFFFFF, 0xFF0000, 0x4040FF, 0x707070,
            0x4040BF, 0xB24CD8, 0x6699D8, 0xA0A0FF, 0x976D4D, 0x7FCC19};
    private static final int[] BRIGHTNESS = {180, 220, 255, 135};

    private class_3620() {}

    /** getRenderColor: the ARGB colour of a colour byte. */
    public static int method_38480(int colorByte) {
        int id = (colorByte & 0xFF) >> 2;
        if (id == 0 || id >= BASE.length) return 0;
        int m = BRIGHTNESS[colorByte & 3], rgb = BASE[id];
        return 0xFF000000 | ((rgb >> 16 & 0xFF) * m / 255) << 16 | ((rgb >> 8 & 0xFF) * m / 255) << 8 | (rgb & 0xFF) * m / 255;
    }
}
