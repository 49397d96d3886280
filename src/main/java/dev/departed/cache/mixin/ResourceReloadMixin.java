package dev.departed.cache.mixin;

import java.util.concurrent.CompletableFuture;

import dev.departed.cache.armor.CemArmor;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Once a client resource reload (F3+T, pack changes) has finished, drops the 3D armor caches and rereads its config.
 */
@Mixin(class_310.class)
public class ResourceReloadMixin {
	@Inject(method = "method_1521()Ljava/util/concurrent/CompletableFuture;", at = @At("RETURN"))
	private void departed$clearArmor(CallbackInfoReturnable<CompletableFuture<Void>> cir) {
		cir.getReturnValue().thenRun(CemArmor::clear);
	}
}
