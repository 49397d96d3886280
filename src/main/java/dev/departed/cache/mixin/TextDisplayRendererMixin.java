/*
 * Hides the background behind Text Display entities by wrapping the renderer's call that submits
 * the background geometry to the collector with a handler that does nothing, so only that geometry
 * is dropped.
 */
package dev.departed.cache.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_11659;
import net.minecraft.class_1921;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Skips the Text Display's background quad by never submitting it; the text
 * itself is still drawn.
 */
@Mixin(targets = "net/minecraft/class_8138$class_8141")
public class TextDisplayRendererMixin {
	/**
	 * With require = 1, mixin application fails if this submit call isn't found, so a changed
	 * target can't go unnoticed while backgrounds still render.
	 */
	@WrapOperation(
			method = "method_49056(Lnet/minecraft/class_10071;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;IF)V",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_11659;method_73483(Lnet/minecraft/class_4587;Lnet/minecraft/class_1921;Lnet/minecraft/class_11659$class_11660;)V"
			),
			require = 1
	)
	private void departed$noBackground(class_11659 collector, class_4587 poseStack, class_1921 renderType, class_11659.class_11660 geometry, Operation<Void> original) {
		// deliberately never calls original
	}
}
