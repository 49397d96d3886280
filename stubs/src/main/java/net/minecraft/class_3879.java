package net.minecraft;

/** Stand-in for Minecraft's Model: a tree of parts posed for a render state. */
public abstract class class_3879<S> {
    protected final class_630 root;

    protected class_3879(class_630 root) { this.root = root; }

    /** getRootPart */
    public class_630 method_63512() { return root; }

    /** setAngles: poses the parts for the state. */
    public void method_2819(S state) {}
}
