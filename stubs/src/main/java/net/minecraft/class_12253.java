package net.minecraft;

/** Stand-in for Minecraft's mipmap strategy of a texture. */
public enum class_12253 { field_64077, field_64078 }
