package net.minecraft;

/** Stand-in for Minecraft's TextContent: the own content of one text node. */
public interface class_7417 {
    /** The plain string this content shows. */
    String asString();
}
