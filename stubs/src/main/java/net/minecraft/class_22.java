package net.minecraft;

/** Stand-in for Minecraft's MapState: a map's 128 x 128 colour bytes, row by row. */
public class class_22 {
    public final byte[] field_122 = new byte[128 * 128];
}
