package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's DrawContext. Rendering is plain: every text, fill and texture drawn is
 * kept, with its position, size and colour, where a run or a test can read it.
 */
public class class_332 {
    /** One thing drawn: kind is "text", "fill" or "texture". */
    public record Draw(String kind, int x, int y, int w, int h, int color, String text, class_2960 texture,
                       int texW, int texH) {}

    private final class_310 client;
    private final int width, height;
    public final List<Draw> draws = new ArrayList<>();

    public class_332(class_310 client, int width, int height) {
        this.client = client;
        this.width = width;
        this.height = height;
    }

    public int method_51421() { return width; }

    public int method_51443() { return height; }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Draw("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null, null, 0, 0));
    }

    /** drawTexture */
    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        method_25293(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, -1);
    }

    /** drawTexture with a colour */
    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        // The texture is looked up as the game binds it; missing art shows as the blank placeholder.
        client.method_1531().method_4619(texture);
        draws.add(new Draw("texture", x, y, width, height, color, null, texture, textureWidth, textureHeight));
    }

    /** drawTextWithShadow */
    public void method_25303(class_327 font, String text, int x, int y, int color) {
        method_51433(font, text, x, y, color, true);
    }

    /** drawCenteredTextWithShadow */
    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    /** drawCenteredTextWithShadow for a text */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    /** drawText */
    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        draws.add(new Draw("text", x, y, font.method_1727(text), font.field_2000, color, text, null, 0, 0));
    }

    /** Starts a new layer above what was drawn; the stand-in keeps one list in drawing order. */
    public void method_71048() {}

    /** The texts drawn, in order. */
    public List<String> texts() {
        return draws.stream().filter(d -> d.kind().equals("text")).map(Draw::text).toList();
    }
}
