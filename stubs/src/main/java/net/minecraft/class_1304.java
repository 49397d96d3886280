package net.minecraft;

/** Stand-in for Minecraft's EquipmentSlot (the armor slots). */
public enum class_1304 {
    FEET, LEGS, field_6174, HEAD
}
