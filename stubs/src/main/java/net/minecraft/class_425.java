package net.minecraft;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Stand-in for Minecraft's SplashOverlay: shown while a resource reload runs. Each tick advances
 * the reload; once it is done (and, for a reload that fades in, after the fade-in) the render tells
 * the handler and starts the fade-out, and removes the overlay two seconds later.
 */
public class class_425 extends class_4071 {
    static final class_2960 LOGO = class_2960.method_60655("minecraft", "textures/gui/title/mojangstudios.png");
    private final class_310 field_18217;
    private final class_4011 field_17767;
    private final Consumer<Optional<Throwable>> field_18218;
    private final boolean field_18219;
    private float field_17770;
    private long field_17771 = -1L;
    private long field_18220 = -1L;

    public class_425(class_310 client, class_4011 reload, Consumer<Optional<Throwable>> handler, boolean reloading) {
        this.field_18217 = client;
        this.field_17767 = reload;
        this.field_18218 = handler;
        this.field_18219 = reloading;
    }

    /** init: registers the overlay's logo texture. */
    public static void method_18819(class_1060 textureManager) {
        textureManager.method_65876(LOGO, new class_10537(LOGO) {
            @Override
            public class_10539 method_65809(class_3300 resourceManager) throws IOException {
                Optional<class_3298> res = resourceManager.method_14486(LOGO);
                class_1011 image = res.isPresent() ? class_1011.method_4309(res.get().method_14482()) : new class_1011(16, 16, false);
                return new class_10539(image, new class_1084(true, true, class_12253.field_64077, 0f));
            }
        });
    }

    /** Advances the reload; the render reports its end. */
    @Override
    public void tick() {
        // In Minecraft the reload runs on its own threads and the overlay only reads its progress;
        // here each tick moves the reload forward.
        field_17767.advance();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        int w = g.method_51421(), h = g.method_51443();
        long now = class_156.method_658();
        if (field_18219 && field_18220 == -1L) field_18220 = now;
        float fadeOut = field_17771 > -1L ? (now - field_17771) / 1000f : -1f;
        if (field_18219 && field_18217.field_1755 != null) field_18217.field_1755.method_25394(g, mouseX, mouseY, delta);
        // Minecraft turns this background black when the monochrome logo option is on and fades it
        // in and out; this stub always fills it opaque red.
        g.method_25294(0, 0, w, h, 0xFFEF323D);
        g.method_25293(class_10799.field_56839, LOGO, w / 2 - 60, h / 2 - 30, 0, 0, 120, 60, 120, 60, 120, 60, -1);
        field_17770 = Math.min(1f, field_17770 * 0.95f + field_17767.method_18229() * 0.05f);
        g.method_25294(w / 2 - 100, h * 3 / 4, w / 2 - 100 + (int) (200 * field_17770), h * 3 / 4 + 8, 0xFFFFFFFF);
        if (fadeOut >= 2f) field_18217.method_18502(null);
        boolean fadedIn = !field_18219 || now - field_18220 >= 1000L;
        if (field_17771 == -1L && field_17767.method_18787() && fadedIn) {
            Optional<Throwable> error = Optional.empty();
            try {
                field_17767.method_18364().join();
            } catch (Exception e) {
                error = Optional.of(e);
            }
            field_18218.accept(error);
            field_17771 = class_156.method_658();
            if (field_18217.field_1755 != null) field_18217.field_1755.method_25423(field_18217, w, h);
        }
    }
}
