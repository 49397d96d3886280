/*
 * Wraps the one collector call in method_64078 that submits an equipment model layer. The layer
 * goes to CemArmor first, and the original call runs with its arguments unchanged whenever
 * CemArmor does not take the layer.
 */
package dev.departed.cache.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.departed.cache.armor.CemArmor;

import net.minecraft.class_1058;
import net.minecraft.class_10197;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3879;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Submits armor layers whose texture carries CEM data as 3D models, in the normal and the glint pass; the game's
 * own layer is submitted only when that does not happen.
 */
@Mixin(class_10197.class)
public class EquipmentRendererMixin {
	@WrapOperation(
			method = "method_64078",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_11659;method_73490(Lnet/minecraft/class_3879;Ljava/lang/Object;Lnet/minecraft/class_4587;Lnet/minecraft/class_1921;IIILnet/minecraft/class_1058;ILnet/minecraft/class_11683$class_11792;)V"
			)
	)
	private void departed$cemArmor(class_11659 collector, class_3879<Object> model, Object state, class_4587 poseStack,
								   class_1921 renderType, int light, int overlay, int color, class_1058 sprite,
								   int outline, class_11683.class_11792 crumbling, Operation<Void> original,
								   @Local class_2960 texture) {
		// trySubmit runs only when handles(texture) is true. Its last argument is whether
		// renderType is the exact instance that class_12249.method_75989() returns. If handles
		// says no, or trySubmit returns false, the original submit runs, so the layer is never
		// silently lost.
		if (!CemArmor.handles(texture) || !CemArmor.trySubmit(collector, model, state, poseStack, texture, color, light,
				renderType == class_12249.method_75989())) {
			original.call(collector, model, state, poseStack, renderType, light, overlay, color, sprite, outline, crumbling);
		}
	}
}
