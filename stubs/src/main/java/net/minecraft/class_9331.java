package net.minecraft;

/** Stand-in for Minecraft's ComponentType: the key of one item component. */
public record class_9331<T>(String name) {
}
