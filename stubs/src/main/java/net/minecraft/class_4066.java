package net.minecraft;

/** Stand-in for Minecraft's CloudRenderMode (field_18198 = off). */
public enum class_4066 { field_18198, field_18163, field_18164 }
