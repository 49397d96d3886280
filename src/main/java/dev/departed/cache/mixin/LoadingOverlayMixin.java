package dev.departed.cache.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.departed.cache.DepartedCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10537;
import net.minecraft.class_10539;
import net.minecraft.class_1060;
import net.minecraft.class_10799;
import net.minecraft.class_1084;
import net.minecraft.class_12253;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4011;
import net.minecraft.class_425;
import net.minecraft.class_9848;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the loading overlay with a minimal scene: the Departed logo on a dark background
 * plus a progress bar. During reloads that fade in, a captured frame of the game is shown
 * behind the bar while no screen is open.
 */
@Mixin(class_425.class)
public abstract class LoadingOverlayMixin {

    private static final class_2960 DEPARTED$BOOT_LOGO =
            class_2960.method_60655("departed", "boot_logo");

    /** Texture holding the frame captured when a reload starts. */
    private static final class_2960 DEPARTED$FREEZE =
            class_2960.method_60655("departed", "freeze_frame");

    /** Native size of the logo image. */
    private static final int LOGO_TEX_W = 213;
    private static final int LOGO_TEX_H = 138;

    @Shadow @Final private class_310 field_18217;
    @Shadow @Final private class_4011 field_17767;
    @Shadow @Final private Consumer<Optional<Throwable>> field_18218;
    @Shadow @Final private boolean field_18219;
    @Shadow private float field_17770;
    @Shadow private long field_17771;
    @Shadow private long field_18220;

    /** True once the captured frame has been uploaded as a texture. */
    private boolean departed$freezeReady = false;

    private int departed$freezeW = 1;
    private int departed$freezeH = 1;

    /**
     * Registers the boot logo texture, read from the mod jar, next to the overlay's own textures.
     */
    @Inject(method = "method_18819(Lnet/minecraft/class_1060;)V", at = @At("TAIL"))
    private static void departed$registerBootLogo(final class_1060 textureManager, final CallbackInfo ci) {
        textureManager.method_65876(DEPARTED$BOOT_LOGO, new class_10537(DEPARTED$BOOT_LOGO) {
            @Override
            public class_10539 method_65809(final class_3300 resourceManager) throws IOException {
                try (InputStream in = DepartedCache.class.getResourceAsStream(
                        "/assets/departedcache/textures/gui/title/departed_logo.png")) {
                    return new class_10539(class_1011.method_4309(in),
                            new class_1084(true, true, class_12253.field_64077, 0.0f));
                }
            }
        });
    }

    @Inject(method = "<init>(Lnet/minecraft/class_310;Lnet/minecraft/class_4011;Ljava/util/function/Consumer;Z)V", at = @At("TAIL"))
    private void departed$captureFreezeFrame(final class_310 minecraft, final class_4011 reload,
                                            final Consumer<Optional<Throwable>> onFinish,
                                            final boolean fadeIn, final CallbackInfo ci) {
        // Only overlays that fade in capture a frame.
        if (!fadeIn) {
            return;
        }
        try {
            class_318.method_1663(minecraft.method_1522(), image -> minecraft.execute(() -> {
                minecraft.method_1531().method_4616(DEPARTED$FREEZE,
                        new class_1043(() -> "departed freeze frame", image));
                departed$freezeW = image.method_4307();
                departed$freezeH = image.method_4323();
                departed$freezeReady = true;
            }));
        } catch (Exception e) {
            // A failed capture only means no frozen background for this reload.
            DepartedCache.LOGGER.warn("[Departed] Could not capture freeze frame", e);
        }
    }

    /**
     * Draws the logo or background plus the progress bar instead of vanilla's overlay. The bar
     * shows {@code field_17770}, eased toward the reload's actual progress each frame.
     */
    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"), cancellable = true)
    private void departed$minimalRender(final class_332 guiGraphics, final int mouseX,
                                        final int mouseY, final float partialTick, final CallbackInfo ci) {
        ci.cancel();

        final int width = guiGraphics.method_51421();
        final int height = guiGraphics.method_51443();
        final long now = class_156.method_658();

        if (this.field_18219 && this.field_18220 == -1L) {
            this.field_18220 = now;
        }

        final float fadeOut = this.field_17771 > -1L ? (now - this.field_17771) / 1000.0f : -1.0f;

        if (fadeOut >= 1.0f || this.field_18219) {
            if (this.field_18217.field_1755 != null) {
                // Let the open screen draw itself behind the bar.
                this.field_18217.field_1755.method_47413(guiGraphics, mouseX, mouseY, partialTick);
            } else if (this.departed$freezeReady) {
                // No screen: paint the captured frame as the background.
                guiGraphics.method_25293(class_10799.field_56883, DEPARTED$FREEZE, 0, 0, 0.0F, 0.0F,
                        width, height, this.departed$freezeW, this.departed$freezeH,
                        this.departed$freezeW, this.departed$freezeH, class_9848.method_61317(1.0f));
                this.field_18217.field_1705.method_72738();
            } else {
                this.field_18217.field_1705.method_72738();
                guiGraphics.method_25294(0, 0, width, height, class_9848.method_61324(255, 16, 16, 20));
            }

            guiGraphics.method_71048();
        } else {
            // Initial load: clear to a dark background and draw the boot logo.
            RenderSystem.getDevice().createCommandEncoder().clearColorTexture(
                    this.field_18217.method_1522().method_30277(), class_9848.method_61324(255, 10, 10, 12));
            final int logoH = 96;
            final int logoW = logoH * LOGO_TEX_W / LOGO_TEX_H;
            guiGraphics.method_25293(class_10799.field_56839, DEPARTED$BOOT_LOGO,
                    width / 2 - logoW / 2, (int) (height * 0.45) - logoH / 2,
                    0.0f, 0.0f, logoW, logoH, LOGO_TEX_W, LOGO_TEX_H, LOGO_TEX_W, LOGO_TEX_H,
                    class_9848.method_61317(1.0f));
        }

        final double logoSize = Math.min(width * 0.75, height) * 0.25;
        final int halfBar = (int) (logoSize * 4.0 * 0.5);
        final int barY = (int) (height * 0.8325);

        // Ease the displayed progress toward the actual progress.
        final float actual = this.field_17767.method_18229();
        this.field_17770 = class_3532.method_15363(this.field_17770 * 0.95f + actual * 0.050000012f, 0.0f, 1.0f);

        if (fadeOut < 1.0f) {
            this.departed$drawBar(guiGraphics, width / 2 - halfBar, barY - 5,
                    width / 2 + halfBar, barY + 5, 1.0f - class_3532.method_15363(fadeOut, 0.0f, 1.0f));
        }

        // Two seconds after fade-out began: free the captured frame and remove the overlay.
        if (fadeOut >= 2.0f) {
            this.departed$releaseFreezeFrame();
            this.field_18217.method_18502(null);
        }

        // Reload done (after a second of fade-in): report it and start the fade-out.
        if (this.field_17771 == -1L && this.field_17767.method_18787()
                && (!this.field_18219 || now - this.field_18220 >= 1000L)) {
            Optional<Throwable> error = Optional.empty();
            try {
                this.field_17767.method_18364().join();
            } catch (Exception e) {
                error = Optional.of(e);
            }
            this.field_18218.accept(error);
            this.field_17771 = class_156.method_658();
            if (this.field_18217.field_1755 != null) {
                this.field_18217.field_1755.method_25423(this.field_18217, width, height);
            }
        }
    }

    private void departed$releaseFreezeFrame() {
        if (this.departed$freezeReady) {
            this.departed$freezeReady = false;
            this.field_18217.method_1531().method_4615(DEPARTED$FREEZE);
        }
    }

    private void departed$drawBar(final class_332 guiGraphics, final int x0, final int y0,
                                  final int x1, final int y1, final float alpha) {
        final int fill = class_3532.method_15386((x1 - x0 - 2) * this.field_17770);
        final int a = Math.round(alpha * 255.0f);
        final int color = class_9848.method_61324(a, 255, 255, 255);
        guiGraphics.method_25294(x0 + 2, y0 + 2, x0 + fill, y1 - 2, color);
        guiGraphics.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color);
        guiGraphics.method_25294(x0 + 1, y1, x1 - 1, y1 - 1, color);
        guiGraphics.method_25294(x0, y0, x0 + 1, y1, color);
        guiGraphics.method_25294(x1, y0, x1 - 1, y1, color);
    }
}
