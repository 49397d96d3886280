package net.minecraft;

/** Stand-in for Minecraft's OverlayTexture: the packed overlay coordinates. */
public final class class_4608 {
    /** DEFAULT_UV: no hurt tint, no white flash. */
    public static final int field_21444 = 10 << 16;

    private class_4608() {}
}
