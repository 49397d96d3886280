package net.minecraft;

/** Stand-in for Minecraft's TextureResourceMetadata. */
public record class_1084(boolean blur, boolean clamp, class_12253 mipmapStrategy, float alphaCutoffBias) {}
