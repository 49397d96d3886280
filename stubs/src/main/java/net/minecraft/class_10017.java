package net.minecraft;

/** Stand-in for Minecraft's EntityRenderState: what a renderer needs of an entity for one frame. */
public class class_10017 {
    /** x, y, z */
    public double field_53325, field_53326, field_53327;
}
