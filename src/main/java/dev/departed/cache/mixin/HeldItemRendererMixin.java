/*
 * Cancels method_3223 at its head whenever MinimapHud.isMinimap accepts the stack, so nothing in
 * that method runs for such a map; every other stack renders unchanged.
 */
package dev.departed.cache.mixin;

import dev.departed.cache.MinimapHud;

import net.minecraft.class_11659;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A minimap map is drawn by the HUD, not as a map held in first person. */
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {

    @Inject(method = "method_3223(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_1799;)V",
            at = @At("HEAD"), cancellable = true)
    private void departed$skipMinimap(class_4587 matrices, class_11659 queue, int light, class_1799 stack, CallbackInfo ci) {
        // HudTest relies on this when it asserts that the renderer's held-map list stays empty
        // while the minimap is shown.
        if (MinimapHud.isMinimap(stack)) {
            ci.cancel();
        }
    }
}
