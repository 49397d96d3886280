package net.minecraft;

/** Stand-in for Minecraft's render command queue implementation; here only its name tag and text submits. */
public class class_11661 {
    /** A name tag submit; comp_4520 is its background colour. */
    public record class_11672(class_2561 text, int color, int comp_4520) {}

    /** A text submit; comp_4533 is its background colour. */
    public record class_11674(class_2561 text, int color, int comp_4533) {}
}
