package net.minecraft;

import java.io.File;
import java.util.function.Consumer;

/** Stand-in for Minecraft's ScreenshotRecorder: the framebuffer's pixels as an image, saved under screenshots/. */
public final class class_318 {
    private class_318() {}

    /** takeScreenshot */
    public static void method_1663(class_276 framebuffer, Consumer<class_1011> consumer) {
        var tex = framebuffer.method_30277();
        class_1011 image = new class_1011(tex.width, tex.height, false);
        for (int y = 0; y < tex.height; y++) {
            for (int x = 0; x < tex.width; x++) {
                int i = x + y * tex.width;
                image.method_61941(x, y, i < tex.pixels.length ? tex.pixels[i] | 0xFF000000 : 0xFF000000);
            }
        }
        consumer.accept(image);
    }

    /** saveScreenshot: writes {@code gameDir}/screenshots/{@code fileName}, downscaled by {@code downscale}. */
    public static void method_22690(File gameDir, String fileName, class_276 framebuffer, int downscale, Consumer<class_2561> messages) {
        method_1663(framebuffer, image -> {
            int w = Math.max(1, image.method_4307() / downscale), h = Math.max(1, image.method_4323() / downscale);
            class_1011 out = new class_1011(w, h, false);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) out.method_61941(x, y, image.method_61940(x * downscale, y * downscale));
            // A null fileName throws here, where Minecraft picks a timestamped name. The messages
            // are also plain literals instead of Minecraft's translated, clickable ones.
            File file = new File(new File(gameDir, "screenshots"), fileName);
            try {
                out.method_4314(file.toPath());
                messages.accept(class_2561.method_43470("Saved screenshot as " + file.getName()));
            } catch (Exception e) {
                class_310.LOGGER.warn("Couldn't save screenshot", e);
                messages.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
            }
        });
    }
}
