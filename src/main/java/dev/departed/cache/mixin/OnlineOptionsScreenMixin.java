package dev.departed.cache.mixin;

import dev.departed.cache.ClassicMode;
import dev.departed.cache.DepartedKeyButton;
import dev.departed.cache.DepartedKeys;

import net.minecraft.class_2561;
import net.minecraft.class_315;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4667;
import net.minecraft.class_6777;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the Classic/Departed toggle and the Departed keybind buttons to the
 * online options list. The toggle flips the preference and relabels itself.
 */
@Mixin(class_6777.class)
public abstract class OnlineOptionsScreenMixin extends class_4667 {
	protected OnlineOptionsScreenMixin(class_437 parent, class_315 options, class_2561 title) {
		super(parent, options, title);
	}

	@Inject(method = "method_60325()V", at = @At("TAIL"))
	private void departedcache$addClassicToggle(CallbackInfo ci) {
		// No option list to add the buttons to.
		if (field_51824 == null) return;

		// Buttons go in rows of two, with the toggle paired with the first keybind. BINDS needs at
		// least four entries or get throws.
		field_51824.method_20407(
				class_4185.method_46430(departedcache$label(), button -> {
					// Relabel after toggling, so the text always names the mode the next click
					// switches to.
					ClassicMode.toggle(field_22787);
					button.method_25355(departedcache$label());
				}).method_46431(),
				new DepartedKeyButton(DepartedKeys.BINDS.get(0))
		);

		// Remaining keybinds, two per row.
		field_51824.method_20407(
				new DepartedKeyButton(DepartedKeys.BINDS.get(1)),
				new DepartedKeyButton(DepartedKeys.BINDS.get(2))
		);
		// The fourth bind sits alone in its row, with null passed for the second slot.
		field_51824.method_20407(
				new DepartedKeyButton(DepartedKeys.BINDS.get(3)),
				null
		);
	}

	/**
	 * Returns the opposite of the current mode, since the label describes what a click will do.
	 */
	private static class_2561 departedcache$label() {
		return class_2561.method_43470(ClassicMode.isClassic() ? "Switch to Departed" : "Switch to Classic");
	}
}
