package net.minecraft;

/** Stand-in for Minecraft's RenderLayer: a named way of drawing, with the texture it samples (or none). */
public record class_1921(String name, class_2960 texture) {
}
