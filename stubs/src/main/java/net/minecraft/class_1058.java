package net.minecraft;

/** Stand-in for Minecraft's Sprite (an atlas region); armor layers pass none. */
public final class class_1058 {}
