/*
 * Changes the title screen after its widgets are built in method_25426, finding buttons by the
 * translation key of their label and replacing them in place with new buttons of matching position
 * and size. Online becomes two half-width link buttons, and Multiplayer becomes Login, which
 * builds a server entry for the fixed address and connects to it from this screen. In the render
 * method, every method_25303 string draw is redirected, so each such line is drawn twice: once
 * shifted up and once replaced by the Departed version.
 */
package dev.departed.cache.mixin;

import dev.departed.cache.update.DepartedUpdater;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_407;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7919;
import net.minecraft.class_8519;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reshapes the title screen: the splash text is removed, the Online button is
 * split into Website + Discord link buttons, and Multiplayer is replaced by a
 * Login button that connects straight to the Departed server.
 *
 * <p>{@code class_407.method_60867} asks for confirmation before opening a link.
 */
@Mixin(class_442.class)
public abstract class TitleScreenMixin extends class_437 {
	private static final String SERVER_ADDRESS = "mc.host.example";
	private static final String WEBSITE_URL = "https://host.example";
	private static final String DISCORD_URL = "https://chat.host.example";
	/**
	 * Resolved once when the class initializes; if no mod with id departed is loaded, the line
	 * reads "Departed ?".
	 */
	private static final String DEPARTED_VERSION =
			"Departed " + FabricLoader.getInstance().getModContainer("departed")
					.map(m -> m.getMetadata().getVersion().getFriendlyString())
					.orElse("?");

	@Shadow private class_8519 field_2586;

	protected TitleScreenMixin(class_2561 title) {
		super(title);
	}

	@Inject(method = "method_25426()V", at = @At("TAIL"))
	private void departed$customizeTitle(CallbackInfo ci) {
		// Removes the splash text.
		field_2586 = null;

		// Iterates over a copy, because method_37066 removes widgets from the children list while
		// the loop runs.
		for (class_364 widget : List.copyOf(method_25396())) {
			if (!(widget instanceof class_4185 button)) continue;

			// Buttons whose label isn't translatable get an empty key, which matches neither check
			// below, so they are kept as they are.
			String key = button.method_25369().method_10851() instanceof class_2588 translatable
					? translatable.method_11022() : "";

			if ("menu.online".equals(key)) {
				int x = button.method_46426();
				int y = button.method_46427();
				// Two halves and a 4-pixel gap fill the old width: for width 200, half is 98,
				// Website spans x to x+98, and Discord starts at x+102.
				int half = (button.method_25368() - 4) / 2;
				int h = button.method_25364();
				method_37066(button);

				class_442 self = (class_442) (Object) this;

				method_37063(class_4185.method_46430(class_2561.method_43470("Website"),
						class_407.method_60867(self, WEBSITE_URL, true))
						.method_46434(x, y, half, h).method_46431());

				method_37063(class_4185.method_46430(class_2561.method_43470("Discord"),
						class_407.method_60867(self, DISCORD_URL, true))
						.method_46434(x + button.method_25368() - half, y, half, h).method_46431());
				continue;
			}

			if (!"menu.multiplayer".equals(key)) continue;

			int x = button.method_46426();
			int y = button.method_46427();
			int w = button.method_25368();
			int h = button.method_25364();
			// Read before the button is removed so that Login starts with the same enabled state,
			// unless the blocked-mods check overrides it.
			boolean active = button.field_22763;
			method_37066(button);

			class_4185 login = class_4185.method_46430(class_2561.method_43470("Login"),
					b -> departed$connect()).method_46434(x, y, w, h).method_46431();
			login.field_22763 = active;

			// Login is disabled while blocked mods are loaded; the tooltip lists them.
			if (!DepartedUpdater.blockedLoadedMods.isEmpty()) {
				// Set after the copied state, so a non-empty blocked list always wins over an
				// active Multiplayer button.
				login.field_22763 = false;
				login.method_47400(class_7919.method_47407(class_2561.method_43470(
						"Incompatible mods were disabled - restart the game to play:\n"
								+ String.join("\n", DepartedUpdater.blockedLoadedMods))));
			}

			method_37063(login);
		}
	}

	/**
	 * Moves vanilla's version line up one row and draws the Departed version
	 * in its original place.
	 */
	@Redirect(
			method = "method_25394(Lnet/minecraft/class_332;IIF)V",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_332;method_25303(Lnet/minecraft/class_327;Ljava/lang/String;III)V"
			)
	)
	private void departed$versionLines(class_332 graphics, class_327 font, String text, int x, int y, int color) {
		// For a line at y 300, the original text moves to 290 and the Departed version is drawn at
		// 300.
		graphics.method_25303(font, text, x, y - 10, color);
		graphics.method_25303(font, DEPARTED_VERSION, x, y, color);
	}

	private void departed$connect() {
		// A new entry is built on each click, using the same address that method_2950 parses for
		// the connection.
		class_642 server = new class_642("Departed", SERVER_ADDRESS,
				class_642.class_8678.field_45611);
		class_412.method_36877((class_442) (Object) this, this.field_22787,
				class_639.method_2950(SERVER_ADDRESS), server, false, null);
	}
}
