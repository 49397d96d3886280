package dev.departed.cache.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2945;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Drops entity-data entries that don't match the tracked slot they point at:
 * entries whose id is out of range, or whose serializer differs from the
 * slot's. Each dropped entry is logged.
 */
@Mixin(class_2945.class)
public abstract class SynchedEntityDataMixin {
	@Shadow @Final private class_2945.class_2946<?>[] field_13331;

	private static final Logger DEPARTED$LOGGER = LoggerFactory.getLogger("DepartedCache");

	/**
	 * This runs at HEAD, so the list is replaced before the original method applies any entry.
	 */
	@ModifyVariable(method = "method_12779(Ljava/util/List;)V", at = @At("HEAD"), argsOnly = true)
	private List<class_2945.class_7834<?>> departed$dropUnappliableValues(List<class_2945.class_7834<?>> values) {
		// When every entry applies, the original list is returned unchanged.
		boolean allOk = true;
		// The first pass only checks the entries, so the common all-valid case allocates nothing.
		for (class_2945.class_7834<?> value : values) {
			if (!departed$applies(value)) {
				allOk = false;
				break;
			}
		}
		if (allOk) return values;

		List<class_2945.class_7834<?>> filtered = new ArrayList<>(values.size());

		for (class_2945.class_7834<?> value : values) {
			if (departed$applies(value)) {
				filtered.add(value);
			} else {
				DEPARTED$LOGGER.warn(
						"Dropped entity-data entry id {} ({}) for an entity with {} tracked slots — packet-entity id collision?",
						value.comp_1115(), value.comp_1116(), field_13331.length
				);
			}
		}

		return filtered;
	}

	private boolean departed$applies(class_2945.class_7834<?> value) {
		int id = value.comp_1115();

		// Ids outside 0 to length-1 would index past the slot array, so they count as not
		// applicable.
		if (id >= 0 && id < field_13331.length) {
			// Serializers are compared by reference. The entry must carry the very serializer
			// object registered for that slot.
			return field_13331[id].method_12797().comp_2328() == value.comp_1116();
		}

		return false;
	}
}
