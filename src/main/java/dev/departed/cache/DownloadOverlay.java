/*
 * Draws download or apply progress read from DownloadProgress, either as a strip at the top of the
 * HUD or as a larger centred block on a screen. Nothing is drawn while there is neither a label
 * nor an applying message. When both exist, the applying message wins, and the bar shows full.
 * Both layouts share text() and bar(), which read the progress state again on every frame.
 */
package dev.departed.cache;

import dev.departed.cache.update.DownloadProgress;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Download progress: a compact logo, label and bar at the top of the HUD, or a
 * larger centred block for screens.
 */
public final class DownloadOverlay
{
    private static final class_2960 LOGO = class_2960.method_60655("departedcache", "textures/gui/title/departed_logo.png");
    /**
     * Pixel size of the logo texture, used both as the texture size when drawing and as the aspect
     * ratio for scaled logos.
     */
    private static final int LOGO_W = 213;
    private static final int LOGO_H = 138;

    private static final int BAR_BACK = 0xFF2A2A2A;
    private static final int BAR_FILL = 0xFFB01E1E;
    private static final int BAR_EDGE = 0xFF000000;

    private DownloadOverlay() {}

    private static boolean active()
    {
        return DownloadProgress.label() != null || DownloadProgress.applying() != null;
    }

    private static String text()
    {
        String applying = DownloadProgress.applying();
        if (applying != null) {
            return applying + "...";
        }
        // The fraction shows as a rounded percentage, e.g. 0.456 becomes 46%.
        return "Downloading " + DownloadProgress.label() + "  " + Math.round(DownloadProgress.fraction() * 100) + "%";
    }

    private static float fraction()
    {
        // While applying, the bar is drawn full.
        return DownloadProgress.applying() != null ? 1f : DownloadProgress.fraction();
    }

    public static void renderHud(class_332 g)
    {
        if (!active()) {
            return;
        }

        class_327 font = class_310.method_1551().field_1772;

        final String text = text();
        final int logoH = 30;
        // Integer division keeps the aspect ratio: 30 * 213 / 138 = 46.
        final int logoW = logoH * LOGO_W / LOGO_H;
        // The text column is at least 150 wide. The extra 16 is 4 before the logo, 6 between the
        // logo and the text, and 6 after the text.
        final int width = Math.max(150, font.method_1727(text)) + logoW + 16;
        final int x = (g.method_51421() - width) / 2;
        final int y = 4;

        g.method_25294(x, y, x + width, y + logoH + 8, 0xB0000000);
        g.method_25302(class_10799.field_56883, LOGO, x + 4, y + 4, 0, 0, logoW, logoH, LOGO_W, LOGO_H, LOGO_W, LOGO_H);

        final int tx = x + logoW + 10;
        final int tw = width - logoW - 16;
        g.method_25303(font, text, tx, y + 9, 0xFFFFFFFF);
        bar(g, tx, y + 22, tw, 6);
    }

    /** Big centred logo + label + bar. Returns the vertical space the block used. */
    public static int renderScreen(class_332 g, int centreX, int top)
    {
        if (!active()) {
            return 0;
        }

        class_327 font = class_310.method_1551().field_1772;

        final int logoH = 64;
        final int logoW = logoH * LOGO_W / LOGO_H;
        g.method_25302(class_10799.field_56883, LOGO, centreX - logoW / 2, top, 0, 0, logoW, logoH, LOGO_W, LOGO_H, LOGO_W, LOGO_H);

        g.method_25300(font, text(), centreX, top + logoH + 6, 0xFFFFFFFF);
        bar(g, centreX - 100, top + logoH + 18, 200, 8);
        // Leaves room below the bar, which ends at top + 90, so the height reported is 96.
        return logoH + 32;
    }

    private static void bar(class_332 g, int x, int y, int w, int h)
    {
        g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, BAR_EDGE);
        g.method_25294(x, y, x + w, y + h, BAR_BACK);
        // Fill width is the rounded share of w, e.g. 200 * 0.456 gives 91.
        g.method_25294(x, y, x + Math.round(w * fraction()), y + h, BAR_FILL);
    }
}
