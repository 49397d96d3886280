package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

/** Stand-in for Minecraft's RenderSystem: the device of the stand-in renderer. */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    private RenderSystem() {}

    public static GpuDevice getDevice() { return DEVICE; }

    /** The stand-in graphics device; its renderer name comes from -Ddeparted.renderer (a plain default otherwise). */
    public static final class GpuDevice {
        public String getRenderer() { return System.getProperty("departed.renderer", "Stand-in Renderer"); }

        public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }
    }

    public static final class CommandEncoder {
        public void clearColorTexture(GpuTexture texture, int argb) {
            java.util.Arrays.fill(texture.pixels, argb);
        }
    }
}
