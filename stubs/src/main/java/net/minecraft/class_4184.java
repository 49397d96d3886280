package net.minecraft;

import org.joml.Vector3f;

/** Stand-in for Minecraft's Camera: its position in the world. */
public class class_4184 {
    private class_243 pos = new class_243(0, 64, 0);

    public class_243 method_71156() { return pos; }

    public void setPos(class_243 pos) { this.pos = pos; }

    /** The camera position as a vector. */
    public Vector3f method_19335() { return new Vector3f((float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350); }
}
