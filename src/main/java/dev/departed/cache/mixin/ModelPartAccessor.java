/*
 * Accessor mixin exposing class_630's field_3663 cube list and its field_3661 String-keyed map of
 * child parts as getters.
 */
package dev.departed.cache.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_630.class)
public interface ModelPartAccessor {
    @Accessor("field_3663")
    List<class_630.class_628> departed$cubes();

    @Accessor("field_3661")
    Map<String, class_630> departed$children();
}
