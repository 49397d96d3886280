package dev.departed.cache.mixin;

import net.minecraft.class_11661;
import net.minecraft.class_11691;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Draws text with no background. The background color read in
 * {@code method_73017} is redirected to zero, so no backing layer is drawn.
 */
@Mixin(class_11691.class)
public class TextFeatureRendererMixin {
	/**
	 * require = 1 makes loading fail if comp_4533 is no longer read here, instead of the
	 * background silently reappearing.
	 */
	@Redirect(
			method = "method_73017(Lnet/minecraft/class_11788;Lnet/minecraft/class_4597$class_4598;)V",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_11661$class_11674;comp_4533()I"),
			require = 1
	)
	private int departed$noBackground(class_11661.class_11674 submit) {
		return 0;
	}
}
