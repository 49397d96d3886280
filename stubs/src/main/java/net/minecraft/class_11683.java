package net.minecraft;

/** Stand-in for Minecraft's model command renderer; only its crumbling overlay type is named. */
public final class class_11683 {
    /** The block-breaking overlay of a submitted model; armor passes none. */
    public record class_11792() {}
}
