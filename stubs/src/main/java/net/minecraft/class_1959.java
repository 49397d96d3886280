package net.minecraft;

/** Stand-in for Minecraft's Biome: only its registry key is read. */
public final class class_1959 {}
