package dev.departed.cache.mixin.compat;

import dev.departed.cache.update.ShaderPolicy;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides non-whitelisted shader packs from the list Iris enumerates, regardless
 * of what is in the shaderpacks folder.
 *
 * Target = net/irisshaders/iris/shaderpack/discovery/ShaderpackDirectoryManager.
 * @Pseudo means this mixin is skipped when the target is absent.
 */
@Pseudo
@Mixin(targets = "net/irisshaders/iris/shaderpack/discovery/ShaderpackDirectoryManager", remap = false)
public class IrisShaderpackListMixin {
    @Inject(method = "enumerate", at = @At("RETURN"), cancellable = true, remap = false)
    private void departed$filterPacks(CallbackInfoReturnable<List<String>> cir) {
        cir.setReturnValue(cir.getReturnValue().stream().filter(ShaderPolicy::isAllowed).toList());
    }
}
