package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

/** Stand-in for Minecraft's Framebuffer: a colour texture of the window's size. */
public class class_276 {
    public int field_1482, field_1481;
    private GpuTexture color;

    public class_276(int width, int height) { method_1234(width, height); }

    /** resize */
    public void method_1234(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
        this.color = new GpuTexture(width, height);
    }

    public GpuTexture method_30277() { return color; }
}
