package net.minecraft;

/** Stand-in for Minecraft's graphics mode option values. */
public enum class_5365 { field_25427, field_25428, field_25429 }
