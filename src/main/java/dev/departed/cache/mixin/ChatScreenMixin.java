/*
 * Hooks two methods of the screen: ChatTabs paints the bar after everything else is drawn, and it
 * gets each click before the screen does. Both calls pass field_22790 and the current input text
 * read from the shadowed field_2382 widget.
 */
package dev.departed.cache.mixin;

import dev.departed.cache.ChatTabs;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Draws the chat tab bar over the chat screen and lets it take clicks first. */
@Mixin(class_408.class)
public abstract class ChatScreenMixin extends class_437 {

    @Shadow
    protected class_342 field_2382;

    protected ChatScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("TAIL"))
    private void departed$renderTabs(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Injected at TAIL, so the bar is painted on top of whatever the method has already drawn.
        ChatTabs.render(graphics, field_22790, field_2382.method_1882(), mouseX, mouseY);
    }

    @Inject(method = "method_25402(Lnet/minecraft/class_11909;Z)Z", at = @At("HEAD"), cancellable = true)
    private void departed$clickTabs(class_11909 click, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        // When ChatTabs reports the click as handled, setting the return value cancels the rest of
        // the method, so the screen never acts on that click. Otherwise the method runs as usual.
        if (ChatTabs.click(field_22790, field_2382.method_1882(), click.comp_4798(), click.comp_4799())) {
            cir.setReturnValue(true);
        }
    }
}
