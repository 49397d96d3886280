package net.minecraft;

/** Stand-in for Minecraft's AbstractInput: a key or click that presses a widget. */
public interface class_11907 {
    int comp_4800();
}
