package net.minecraft;

/** Stand-in for Minecraft's ResourcePackCompatibility. */
public enum class_3281 {
    field_14223, field_14224, field_14220;

    /** isCompatible */
    public boolean method_14437() { return this == field_14220; }
}
