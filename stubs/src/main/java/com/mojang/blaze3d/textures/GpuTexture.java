package com.mojang.blaze3d.textures;

/** Stand-in for Minecraft's GpuTexture: a texture kept as ARGB pixels. */
public class GpuTexture {
    public final int width, height;
    public final int[] pixels;

    public GpuTexture(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[Math.min(width * height, 4096 * 4096)];
    }
}
