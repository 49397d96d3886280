/*
 * Accessor mixin on class_898 whose departed$equipmentAssets method returns the instance's
 * field_55290, typed class_10201.
 */
package dev.departed.cache.mixin;

import net.minecraft.class_10201;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_898.class)
public interface EntityRenderDispatcherAccessor {
    @Accessor("field_55290")
    class_10201 departed$equipmentAssets();
}
