package dev.departed.cache.mixin;

import net.minecraft.class_642;
import net.minecraft.class_8673;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Reports the server's resource pack setting as field_3768 whenever a resource pack is
 * offered, so server packs are accepted without asking.
 */
@Mixin(class_8673.class)
public abstract class ClientCommonPacketListenerMixin {

    @Redirect(
            method = "method_52784(Lnet/minecraft/class_2720;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_642;method_2990()Lnet/minecraft/class_642$class_643;"
            )
    )
    private class_642.class_643 departed$autoAcceptPacks(class_642 serverData) {
        return class_642.class_643.field_3768;
    }
}
