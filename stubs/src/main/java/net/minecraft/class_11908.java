package net.minecraft;

/** Stand-in for Minecraft's KeyInput: key, scancode and modifier bits (Ctrl = 2). */
public record class_11908(int comp_4795, int comp_4796, int comp_4797) implements class_11907 {
    @Override public int comp_4800() { return comp_4797; }
}
