package dev.departed.cache.mixin.compat;

import dev.departed.cache.update.DepartedUpdater;
import dev.departed.cache.update.ShaderPolicy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Final backstop for the shader whitelist: Iris refuses to load any pack name
 * that is not allowed, no matter what iris.properties or the UI say.
 *
 * Target = net/irisshaders/iris/Iris, remap=false. The mixin is @Pseudo, so it
 * is skipped when the target is absent.
 */
@Pseudo
@Mixin(targets = "net/irisshaders/iris/Iris", remap = false)
public class IrisLoadShaderpackMixin {
    @Inject(method = "loadExternalShaderpack", at = @At("HEAD"), cancellable = true, remap = false)
    private static void departed$blockShaderpack(String name, CallbackInfoReturnable<Boolean> cir) {
        if (!ShaderPolicy.isAllowed(name)) {
            DepartedUpdater.LOGGER.warn("[Departed] Shader pack '{}' is not whitelisted - not loading it", name);
            cir.setReturnValue(false);
        }
    }
}
