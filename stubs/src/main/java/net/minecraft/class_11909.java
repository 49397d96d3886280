package net.minecraft;

/** Stand-in for Minecraft's Click: a mouse press at a position. */
public record class_11909(double comp_4798, double comp_4799, int button) implements class_11907 {
    @Override public int comp_4800() { return 0; }
}
