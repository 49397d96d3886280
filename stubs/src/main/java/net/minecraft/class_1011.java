package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** Stand-in for Minecraft's NativeImage: ARGB pixels in memory, read from and written as PNG. */
public class class_1011 implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    /**
     * The useStb flag is ignored and pixels sit in a Java int array, whereas Minecraft's
     * NativeImage allocates native memory.
     */
    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read: decodes a PNG. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        if (in == null) throw new IOException("no image stream");
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("not an image");
        class_1011 out = new class_1011(img.getWidth(), img.getHeight(), false);
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    public int method_4307() { return width; }

    public int method_4323() { return height; }

    /** getColorArgb */
    public int method_61940(int x, int y) { return pixels[x + y * width]; }

    /** setColorArgb */
    public void method_61941(int x, int y, int argb) { pixels[x + y * width] = argb; }

    /** fillRect */
    public void method_4326(int x, int y, int w, int h, int argb) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) method_61941(i, j, argb);
    }

    /** writeTo: saves as PNG. */
    public void method_4314(Path file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, width, height, pixels, 0, width);
        Files.createDirectories(file.toAbsolutePath().getParent());
        ImageIO.write(img, "png", file.toFile());
    }

    /**
     * Closing does nothing here, while Minecraft's NativeImage frees its native pixel memory on
     * close.
     */
    @Override
    public void close() {}
}
