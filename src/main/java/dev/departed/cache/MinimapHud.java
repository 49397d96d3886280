package dev.departed.cache;

import java.util.Arrays;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1806;
import net.minecraft.class_22;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3620;

/**
 * Draws a held map as a HUD minimap. Only maps whose bottom row carries the
 * signature strip qualify; the marker pixel after it selects square, circle
 * or fullscreen mode.
 */
public final class MinimapHud
{
    /** Screen-height share of the map; the corner HUD draws at half of it. */
    private static final float HUD_HEIGHT = 0.55f;

    /** Screen-edge margin as a screen-height share; the corner HUD uses half of it. */
    private static final float HUD_MARGIN = 0.04f;

    /** Colours of the signature pixels (118..123, 127). */
    private static final int[] SIGNATURE = {0x4040BF, 0xB24CD8, 0x6699D8, 0xA0A0FF, 0x976D4D, 0x7FCC19};

    private static final int MODE_SQUARE = 1;
    private static final int MODE_CIRCLE = 2;
    /** The whole map, centred at full screen height. */
    private static final int MODE_FULLSCREEN = 5;

    /** Last built texture and the key it was built for. */
    private static class_2960 textureId;
    private static class_1043 texture;
    /**
     * This is compared with Arrays.hashCode of the current colours to decide whether to rebuild.
     */
    private static int builtHash;
    private static int builtMode;
    private static int builtSize;

    private MinimapHud() {}

    /** Whether the stack is a filled map carrying the minimap signature. */
    public static boolean isMinimap(class_1799 stack)
    {
        return mode(colors(stack)) != 0;
    }

    private static byte[] colors(class_1799 stack)
    {
        final class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || !stack.method_31574(class_1802.field_8204)) {
            return null;
        }
        class_22 data = class_1806.method_8001(stack, mc.field_1687);
        return data == null ? null : data.field_122;
    }

    private static int argb(byte[] colors, int x, int y)
    {
        // Colours are a row-major 128 by 128 grid, indexed as x + y * 128.
        return class_3620.method_38480(colors[x + y * 128]);
    }

    /** 0 if not a minimap, else MODE_SQUARE, MODE_CIRCLE or MODE_FULLSCREEN. */
    private static int mode(byte[] colors)
    {
        // A shorter array is not a minimap, and this check keeps every read below in bounds.
        if (colors == null || colors.length < 128 * 128) {
            return 0;
        }
        // The signature strip must match.
        for (var i = 0; i < 6; i++) {
            // Bottom-row pixels 118 to 123 must each match within 0.03 per channel.
            if (!matches(argb(colors, 118 + i, 127), SIGNATURE[i], 0.03f)) {
                return 0;
            }
        }
        // Pixel 126 only has to be opaque. Its colour is not checked.
        if ((argb(colors, 126, 127) >>> 24) <= 127) {
            return 0;
        }
        // White and red guard pixels around the mode marker.
        if (!matches(argb(colors, 124, 127), 0xFFFFFF, 0.02f) || !matches(argb(colors, 127, 127), 0xFF0000, 0.02f)) {
            return 0;
        }
        // Transparent marker: square; opaque red: circle; other opaque: fullscreen.
        var marker = argb(colors, 125, 127);
        boolean opaque = (marker >>> 24) > 127;
        // Red means a red channel of 128 or more, whatever green and blue are.
        boolean red = ((marker >> 16) & 0xFF) >= 128;
        return opaque && !red ? MODE_FULLSCREEN : opaque ? MODE_CIRCLE : MODE_SQUARE;
    }

    /** Opaque, and every RGB channel within tolerance of {@code rgb}. */
    private static boolean matches(int argb, int rgb, float tolerance)
    {
        if ((argb >>> 24) <= 127) {
            return false;
        }
        // Only blue, green and red are compared here, since alpha was checked above.
        for (var shift = 0; shift <= 16; shift += 8) {
            // Channels are fractions of 255. A tolerance of 0.03 allows up to 7 levels of
            // difference, and 0.02 allows up to 5.
            var a = ((argb >> shift) & 0xFF) / 255f;
            var b = ((rgb >> shift) & 0xFF) / 255f;
            if (Math.abs(a - b) >= tolerance) {
                return false;
            }
        }
        return true;
    }

    /** Draws the off-hand minimap, if any. */
    public static void render(class_332 graphics)
    {
        final class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }

        final byte[] colors = colors(mc.field_1724.method_6079());
        var mode = mode(colors);
        if (mode == 0) {
            return;
        }

        // Rebuild only when the map, mode or size changes.
        var hash = Arrays.hashCode(colors);
        // Fullscreen uses one texel per map pixel. The corner modes put 256 texels across the
        // central 64 map pixels, which is 4 per pixel.
        var size = mode == MODE_FULLSCREEN ? 128 : 256;
        if (texture == null || hash != builtHash || mode != builtMode || size != builtSize) {
            build(colors, mode, size);
            builtHash = hash;
            builtMode = mode;
            builtSize = size;
        }

        int gw = graphics.method_51421(), gh = graphics.method_51443();
        if (mode == MODE_FULLSCREEN) {
            // Centred square at full screen height.
            graphics.method_25302(class_10799.field_56883, textureId,
                    (gw - gh) / 2, 0, 0, 0, gh, gh, size, size, size, size);
            return;
        }

        // Top-right corner.
        var side = Math.round(HUD_HEIGHT / 2 * gh);
        var margin = Math.round(HUD_MARGIN / 2 * gh);
        graphics.method_25302(class_10799.field_56883, textureId,
                gw - margin - side, margin, 0, 0, side, side, size, size, size, size);
    }

    private static void build(byte[] colors, int mode, int size)
    {
        var image = new class_1011(size, size, true);
        for (var py = 0; py < size; py++) {
            for (var px = 0; px < size; px++) {
                // Sampling at pixel centres keeps u and v strictly between 0 and 1.
                image.method_61941(px, py, shade(colors, mode,
                        (px + 0.5f) / size, (py + 0.5f) / size));
            }
        }

        // Same-size rebuilds swap the pixels in place; otherwise the old texture
        // is released and a new one registered.
        if (texture != null && builtSize == size) {
            texture.method_4526(image);
            texture.method_4524();
        } else {
            if (textureId != null) {
                class_310.method_1551().method_1531().method_4615(textureId);
            }
            // The id is fixed, so at most one minimap texture is registered at a time.
            textureId = class_2960.method_60655("departed", "minimap_hud");
            texture = new class_1043(() -> "Departed minimap", image);
            class_310.method_1551().method_1531().method_4616(textureId, texture);
        }
    }

    private static int shade(byte[] colors, int mode, float u0, float v0)
    {
        // Outside fullscreen only the central half of the map is shown, scaled up.
        var fullscreen = mode == MODE_FULLSCREEN;
        // This maps u0 in 0..1 onto 0.25..0.75.
        var u = fullscreen ? u0 : 0.5f + (u0 - 0.5f) / 2;
        var v = fullscreen ? v0 : 0.5f + (v0 - 0.5f) / 2;
        // Hide the signature row at the bottom edge.
        var empty = v > 126.5f / 128;

        var color = sample(colors, u, v);

        // Tint slightly towards the map paper colour.
        color[0] += (0.906f - color[0]) * 0.1f;
        color[1] += (0.780f - color[1]) * 0.1f;
        color[2] += (0.569f - color[2]) * 0.1f;

        if (!fullscreen) {
            // Within 8 cells of the rim, fade towards a colour sampled further in.
            var cellX = (float) Math.floor(u0 * 64);
            var cellY = (float) Math.floor(v0 * 64);
            float b;
            // bu and bv are full-map coordinates, so the fade colour comes from the map's outer
            // ring, outside the shown half.
            float bu = u0, bv = v0;
            if (mode == MODE_CIRCLE) {
                var ccx = (cellX + 0.5f) / 64 - 0.5f;
                var ccy = (cellY + 0.5f) / 64 - 0.5f;
                // This is the distance of the cell centre from the map centre, in cells. Beyond 32
                // the cell lies outside the circle.
                var rCell = (float) Math.sqrt(ccx * ccx + ccy * ccy) * 64;
                if (rCell > 32) {
                    empty = true;
                    b = 8;
                } else {
                    b = 32 - rCell;
                    // Pull the sample in along the ray towards the centre.
                    var m = Math.max(Math.max(Math.abs(ccx), Math.abs(ccy)), 0.0001f);
                    // The sample lands on a square ring between 0 and 3.5 cells inside the full
                    // map's edge, along the ray from the centre.
                    var reach = 0.5f - Math.min(b, 3.5f) / 64;
                    bu = 0.5f + ccx / m * reach;
                    bv = 0.5f + ccy / m * reach;
                }
            } else {
                var dx = Math.min(cellX, 63 - cellX);
                var dy = Math.min(cellY, 63 - cellY);
                // For a square, b is the cell distance to the nearest edge, 0 at the rim.
                b = Math.min(dx, dy);
                var inner = 7f / 128;
                // Cells 4 to 7 from the edge clamp the sample to within 7 map pixels of the edge
                // on the nearer axis. Closer cells keep u0 and v0.
                if (b >= 4) {
                    if (dx <= dy) {
                        bu = u0 < 0.5f ? Math.min(u0, inner)
                                : Math.max(u0, 1 - inner);
                    }
                    if (dy <= dx) {
                        bv = v0 < 0.5f ? Math.min(v0, inner)
                                : Math.max(v0, 1 - inner);
                    }
                }
            }

            if (!empty && b < 8) {
                // Keep the sample off the signature row.
                bv = Math.min(bv, 0.9875f);
                var paper = sample(colors, bu, bv);
                // Within 4 cells the colour is replaced. From 4 to 8 cells it blends, fully at 4
                // and not at all at 8.
                if (b < 4) {
                    color = paper;
                } else {
                    // For example, b 6 gives a = 0.5.
                    var a = smoothstep(8, 4, b);
                    // Alpha is blended as well, so a transparent ring sample can make the pixel
                    // empty below.
                    for (var i = 0; i < 4; i++) {
                        color[i] += (paper[i] - color[i]) * a;
                    }
                }
            }
        }

        // Transparent map pixels stay transparent.
        if (color[3] < 0.01f) {
            empty = true;
        }

        if (empty) {
            return 0;
        }
        // Drawn pixels are always opaque, and empty ones return 0.
        return 0xFF000000
                | (Math.round(clamp(color[0]) * 255) << 16)
                | (Math.round(clamp(color[1]) * 255) << 8)
                | Math.round(clamp(color[2]) * 255);
    }

    private static float[] sample(byte[] colors, float u, float v)
    {
        // The clamp keeps a u or v of exactly 1 on the last pixel.
        int x = Math.min(127, Math.max(0, (int) Math.floor(u * 128)));
        int y = Math.min(127, Math.max(0, (int) Math.floor(v * 128)));
        int c = argb(colors, x, y);
        return new float[]{((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f,
                (c & 0xFF) / 255f, (c >>> 24) / 255f};
    }

    private static float smoothstep(float edge0, float edge1, float x)
    {
        var t = clamp((x - edge0) / (edge1 - edge0));
        // This is the curve 3t² - 2t³. With edge0 above edge1 it falls instead of rising.
        return t * t * (3 - 2 * t);
    }

    private static float clamp(float v)
    {
        return Math.max(0, Math.min(1, v));
    }
}
