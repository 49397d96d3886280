package net.minecraft;

/** Stand-in for Minecraft's TrackedData: a slot id (comp_2327) and its serializer (comp_2328). */
public record class_2940<T>(int comp_2327, class_2941<T> comp_2328) {}
