package net.minecraft;

/** Stand-in for Minecraft's Overlay: drawn over everything, ticked by the game. */
public abstract class class_4071 {
    public abstract void method_25394(class_332 g, int mouseX, int mouseY, float delta);

    public void tick() {}
}
