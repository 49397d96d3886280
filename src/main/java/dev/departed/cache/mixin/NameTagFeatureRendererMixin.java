package dev.departed.cache.mixin;

import net.minecraft.class_11661;
import net.minecraft.class_11689;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Draws nametags with no background. The background color read in
 * {@code method_73014} is redirected to zero, so no backing layer is drawn.
 */
@Mixin(class_11689.class)
public class NameTagFeatureRendererMixin {
	/**
	 * require = 1 makes mixin loading fail when this color read can't be found, so a renamed
	 * target can't silently bring the background back.
	 */
	@Redirect(
			method = "method_73014(Lnet/minecraft/class_11788;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_327;)V",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_11661$class_11672;comp_4520()I"),
			require = 1
	)
	private int departed$noBackground(class_11661.class_11672 submit) {
		return 0;
	}
}
