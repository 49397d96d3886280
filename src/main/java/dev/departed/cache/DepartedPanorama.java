/*
 * Renders a six-face panorama by pointing the player's view at each cube direction in turn,
 * rendering frames until the view settles, and saving the render target to panorama_0.png through
 * panorama_5.png in the given directory. Before the loop it saves the view angles and window size,
 * enlarges the window and render target to 4096, and hands the renderer an object built from a
 * copy of the camera position. The finally block undoes each of these changes even when capture
 * fails. Any exception becomes a returned chat message instead of propagating.
 */
package dev.departed.cache;

import java.io.File;

import net.minecraft.class_12335;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_9779;

import org.joml.Vector3f;

public final class DepartedPanorama {
    /* Frames rendered per face before it is saved, so the new pose settles. */
    private static final int SETTLE_FRAMES = 25;
    private static final long SETTLE_SLEEP_MS = 40; /* pause between settle frames */

    private DepartedPanorama() {
    }

    /**
     * Captures six 4096x4096 faces around the player's current position into {@code dir},
     * then restores the view, the block outline and the window size.
     */
    public static class_2561 capture(class_310 mc, File dir) {
        class_276 renderTarget = mc.method_1522();
        int windowW = mc.method_22683().method_4489();
        int windowH = mc.method_22683().method_4506();
        float xRot = mc.field_1724.method_36455();
        float yRot = mc.field_1724.method_36454();
        // The previous-tick angles are saved too, because the loop overwrites them for every face.
        float xRotO = mc.field_1724.field_6004;
        float yRotO = mc.field_1724.field_5982;

        // Paired with method_35769(true) in the finally block.
        mc.field_1773.method_35769(false);
        try {
            mc.field_1773.method_76543(new class_12335(new Vector3f(mc.field_1773.method_19418().method_19335())));
            mc.method_22683().method_35642(4096);
            mc.method_22683().method_35643(4096);
            renderTarget.method_1234(4096, 4096);
            // Faces 0–3 turn the yaw in 90° steps at level pitch, and faces 4 and 5 look to pitch
            // -90 and 90; example: yRot=300 gives 300, 30, 120 and 240, while yRot=10 gives -80
            // for face 3, since % keeps the sign.
            for (int face = 0; face < 6; face++) {
                switch (face) {
                    case 0 -> {
                        mc.field_1724.method_36456(yRot);
                        mc.field_1724.method_36457(0.0f);
                    }
                    case 1 -> {
                        mc.field_1724.method_36456((yRot + 90.0f) % 360.0f);
                        mc.field_1724.method_36457(0.0f);
                    }
                    case 2 -> {
                        mc.field_1724.method_36456((yRot + 180.0f) % 360.0f);
                        mc.field_1724.method_36457(0.0f);
                    }
                    case 3 -> {
                        mc.field_1724.method_36456((yRot - 90.0f) % 360.0f);
                        mc.field_1724.method_36457(0.0f);
                    }
                    case 4 -> {
                        mc.field_1724.method_36456(yRot);
                        mc.field_1724.method_36457(-90.0f);
                    }
                    default -> {
                        mc.field_1724.method_36456(yRot);
                        mc.field_1724.method_36457(90.0f);
                    }
                }
                // Making the previous-tick angles equal to the new ones leaves nothing to
                // interpolate between, so the rendered frames show the new pose directly.
                mc.field_1724.field_5982 = mc.field_1724.method_36454();
                mc.field_1724.field_6004 = mc.field_1724.method_36455();
                // 25 frames with a 40 ms pause between them is about 1 s per face, roughly 6 s for
                // all six faces, which matches the freeze warning.
                for (int i = 0; i < SETTLE_FRAMES; i++) {
                    mc.field_1773.method_76295(class_9779.field_51956);
                    mc.field_1773.method_3188(class_9779.field_51956);
                    try {
                        Thread.sleep(SETTLE_SLEEP_MS);
                    } catch (InterruptedException ignored) {
                    }
                }
                // The face number goes into the file name, and the callback ignores the result
                // message it is given.
                class_318.method_22690(dir, "panorama_" + face + ".png", renderTarget, 4, component -> {});
            }
            return class_2561.method_43470("[Departed] Panorama captured (settled) to " + dir.getName());
        } catch (Exception e) {
            DepartedCache.LOGGER.error("[Departed] Panorama capture failed", e);
            return class_2561.method_43470("[Departed] Panorama capture failed: " + e.getMessage());
        } finally {
            // Runs after the success return as well as after a caught exception, so the player's
            // angles, the window and the render target always go back to their saved values.
            mc.field_1724.method_36457(xRot);
            mc.field_1724.method_36456(yRot);
            mc.field_1724.field_6004 = xRotO;
            mc.field_1724.field_5982 = yRotO;
            mc.field_1773.method_35769(true);
            mc.method_22683().method_35642(windowW);
            mc.method_22683().method_35643(windowH);
            renderTarget.method_1234(windowW, windowH);
            mc.field_1773.method_76543(null);
        }
    }
}
