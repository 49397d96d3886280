package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's EquippableComponent: the slot an item is worn in and its equipment asset. */
public record class_10192(class_1304 comp_3174, Optional<class_5321<class_10186>> comp_3176) {
}
