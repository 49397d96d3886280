/*
 * After class_1007's first-person arm method finishes, its pose stack, collector, arm part and
 * light are handed to CemArmor.trySubmitFirstPersonArm.
 */
package dev.departed.cache.mixin;

import dev.departed.cache.armor.CemArmor;

import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After vanilla submits the first-person arm, submits the CEM armor for that arm too.
 */
@Mixin(class_1007.class)
public abstract class AvatarRendererMixin {

    @Inject(method = "method_23205(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_2960;Lnet/minecraft/class_630;Z)V", at = @At("TAIL"))
    private void departed$cemArm(class_4587 poseStack, class_11659 collector,
                                 int light, class_2960 skin, class_630 arm,
                                 boolean sleeve, CallbackInfo ci) {
        // method_4038 yields the renderer's model; comparing arm by identity with its field_27433
        // part gives the boolean passed on, while skin and sleeve go unused.
        class_591 body = ((class_1007) (Object) this).method_4038();
        CemArmor.trySubmitFirstPersonArm(collector, poseStack, arm, arm == body.field_27433, light);
    }
}
