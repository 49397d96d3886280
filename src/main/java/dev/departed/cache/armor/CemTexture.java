package dev.departed.cache.armor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1011;

/**
 * Decodes the box models a CEM skin packs into its pixels. A skin qualifies when it is taller
 * than wide by at most 32 pixels and its bottom-right pixel is opaque with mode 1 in the red
 * channel; modes 2-4 are recognized but not decoded. Nine states are read, each a list of
 * boxes with position, scale, rotation, backface flag and six face rectangles.
 */
final class CemTexture {

    static final int TORSO = 0, BODY = 1, RIGHTARM = 2, LEFTARM = 3, RIGHTLEG = 4, LEFTLEG = 5, LEFTBOOT = 6, RIGHTBOOT = 7, HELMET = 8;

    final int width;
    final int height;
    final class_1011 image;
    final List<Box>[] states = new List[9];

    record Box(float[] pos, float[] scale, float[] euler, boolean backface,
               float[][] rects) {
    }

    private CemTexture(class_1011 image) {
        this.image = image;
        this.width = image.method_4307();
        this.height = image.method_4323();
    }

    /** Null when the skin is not a models-layout skin this decoder understands. */
    static CemTexture decode(class_1011 image) {
        int w = image.method_4307();
        int h = image.method_4323();
        if (h <= w || h - w > 32) {
            return null;
        }
        int control = image.method_61940(w - 1, h - 1);
        if ((control >>> 24) == 0 || ((control >> 16) & 0xFF) != 1) {
            return null;
        }
        CemTexture t = new CemTexture(image);
        // Header at row 0: meta0 = (state 0 box count, texture width / 8, texture height / 8);
        // meta1..meta3 hold the start rows of states 1-8.
        int[] meta0 = t.fetch(0, 0);
        int[] meta1 = t.fetch(0, 1);
        int[] meta2 = t.fetch(0, 2);
        int[] meta3 = t.fetch(0, 3);
        float texW = meta0[1] * 8;
        float texH = meta0[2] * 8;
        int[] rowOffset = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        rowOffset[1] = meta1[1];
        rowOffset[2] = meta1[2];
        rowOffset[3] = meta2[0];
        rowOffset[4] = meta2[1];
        rowOffset[5] = meta2[2];
        rowOffset[6] = meta3[0];
        rowOffset[7] = meta3[1];
        rowOffset[8] = meta3[2];
        for (int state = 0; state < 9; state++) {
            int row = rowOffset[state];
            int count = Math.min(t.fetch(row, 0)[0], 64);
            List<Box> boxes = new ArrayList<>(count);
            for (int b = 0; b < count; b++) {
                // Each box spans 25 pixels following the row's count pixel.
                int base = b * 25;
                int[][] f = new int[26][];
                for (int k = 1; k <= 25; k++) {
                    f[k] = t.fetch(row, base + k);
                }
                float[] pos = {u16(f[2][0], f[2][1], -32f, 32f),
                        u16(f[2][2], f[3][0], -32f, 32f),
                        u16(f[3][1], f[3][2], -32f, 32f)};
                float[] scale = {u16(f[4][0], f[4][1], 0f, 48f),
                        u16(f[4][2], f[5][0], 0f, 48f),
                        u16(f[5][1], f[5][2], 0f, 48f)};
                float[] euler = {u16(f[8][0], f[8][1], 0f, 360f),
                        u16(f[8][2], f[9][0], 0f, 360f),
                        u16(f[9][1], f[9][2], 0f, 360f)};
                float[][] rects = {
                        rect(f[10][0], f[10][1], f[10][2], f[11][0], f[11][1], f[11][2], f[12][0], f[12][1], texW, texH),
                        rect(f[12][2], f[13][0], f[13][1], f[13][2], f[14][0], f[14][1], f[14][2], f[15][0], texW, texH),
                        rect(f[15][1], f[15][2], f[16][0], f[16][1], f[16][2], f[17][0], f[17][1], f[17][2], texW, texH),
                        rect(f[20][2], f[21][0], f[21][1], f[21][2], f[22][0], f[22][1], f[22][2], f[23][0], texW, texH),
                        rect(f[18][0], f[18][1], f[18][2], f[19][0], f[19][1], f[19][2], f[20][0], f[20][1], texW, texH),
                        rect(f[23][1], f[23][2], f[24][0], f[24][1], f[24][2], f[25][0], f[25][1], f[25][2], texW, texH)};
                boxes.add(new Box(pos, scale, euler, f[1][0] == 1, rects));
            }
            t.states[state] = boxes;
        }
        return t;
    }

    /**
     * RGB of the pixel at linear index col in the given row, counted from the bottom-right
     * corner (x leftward, rows upward); zeros when outside the image.
     */
    private int[] fetch(int row, int col) {
        int ux = col;
        int uy = row + ux / width;
        ux = ux % width;
        int x = width - 1 - ux;
        int y = height - 1 - uy;
        if (x < 0 || y < 0) {
            return new int[3];
        }
        int argb = image.method_61940(x, y);
        return new int[]{(argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF};
    }

    private static float u16(int lo, int hi, float min, float max) {
        return min + ((lo + (hi << 8)) / 65535f) * (max - min);
    }

    private static float[] rect(int a0, int a1, int a2, int a3, int b0, int b1,
                                int b2, int b3, float w, float h) {
        return new float[]{u16(a0, a1, -w, w),
                u16(a2, a3, -h, h),
                u16(b0, b1, -w / 2, w / 2),
                u16(b2, b3, -h / 2, h / 2)};
    }
}
