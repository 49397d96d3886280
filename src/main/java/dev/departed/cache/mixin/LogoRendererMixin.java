/*
 * Cancels class_8020's method_48210 at its start and draws the departedcache logo texture in its
 * place, centred horizontally on screenWidth.
 */
package dev.departed.cache.mixin;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_8020;
import net.minecraft.class_9848;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8020.class)
public abstract class LogoRendererMixin {

    @Shadow
    @Final
    private boolean field_41811;

    private static final class_2960 DEPARTED_LOGO = class_2960.method_60655(
            "departedcache", "textures/gui/title/departed_logo.png");
    private static final int TEX_W = 213;
    private static final int TEX_H = 138;

    @Inject(method = "method_48210(Lnet/minecraft/class_332;IFI)V", at = @At("HEAD"), cancellable = true)
    private void departedcache$renderDepartedLogo(class_332 guiGraphics, int screenWidth, float fade, int yOffset, CallbackInfo ci) {
        ci.cancel();

        // When field_41811 is set the logo is drawn fully opaque; otherwise the fade argument
        // becomes its alpha.
        float alpha = this.field_41811 ? 1.0F : fade;
        int color = class_9848.method_61317(alpha);

        int drawH = 84;
        // Integer math keeps the 213:138 aspect ratio: 84 * 213 / 138 = 129 pixels wide.
        int drawW = drawH * TEX_W / TEX_H;

        int x = screenWidth / 2 - drawW / 2;
        // The logo sits 12 pixels above yOffset but never closer than 6 to the top: yOffset 30
        // gives 18, yOffset 10 gives 6.
        int y = Math.max(6, yOffset - 12);

        guiGraphics.method_25293(class_10799.field_56883, DEPARTED_LOGO, x, y, 0.0F, 0.0F, drawW, drawH,
                TEX_W, TEX_H, TEX_W, TEX_H, color);
    }
}
