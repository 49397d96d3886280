package net.minecraft;

/** Stand-in for Minecraft's GameRenderer: the camera, the block outline switch and world frames. */
public class class_757 {
    private final class_4184 camera = new class_4184();
    public boolean blockOutline = true;
    public class_12335 cameraOverride;
    public int worldFrames;
    public final class_759 heldItems = new class_759();

    public class_4184 method_19418() { return camera; }

    /** setBlockOutlineEnabled */
    public void method_35769(boolean enabled) { blockOutline = enabled; }

    /** Fixes the camera at a position (null releases it). */
    public void method_76543(class_12335 override) { cameraOverride = override; }

    /** Updates the camera for a frame. */
    public void method_76295(class_9779 tickCounter) {}

    /** Renders a world frame into the framebuffer: the stand-in paints the view direction's colour. */
    public void method_3188(class_9779 tickCounter) {
        worldFrames++;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        int shade = (int) ((mc.field_1724.method_36454() % 360 + 360) % 360 * 255 / 360) << 16
                | (int) ((mc.field_1724.method_36455() + 90) * 255 / 180) << 8;
        java.util.Arrays.fill(mc.method_1522().method_30277().pixels, 0xFF000000 | shade);
    }
}
