package net.minecraft;

import org.joml.Vector3f;

/** Stand-in for Minecraft's fixed camera position used while capturing. */
public record class_12335(Vector3f position) {}
