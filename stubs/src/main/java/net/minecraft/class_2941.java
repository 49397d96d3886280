package net.minecraft;

/** Stand-in for Minecraft's TrackedDataHandler: the serializer of one kind of entity-data value. */
public interface class_2941<T> {}
