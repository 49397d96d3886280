package net.minecraft;

/** Stand-in for Minecraft's EntityRenderDispatcher: draws the player each world frame. */
public class class_898 {
    private static final int FULL_LIGHT = 0xF000F0;
    /** equipmentAssets */
    private final class_10201 field_55290 = new class_10201();
    private final class_1007 playerRenderer = new class_1007(field_55290);
    private final class_10055 playerState = new class_10055();
    /** Whether the view is from behind the player (its body drawn) rather than through its eyes (its main arm drawn). */
    public boolean thirdPerson;
    /** What the last world frame drew. */
    public class_11659.Recorder lastWorld;

    public class_898() {}

    /** Submits the player for a frame relative to the camera, then draws the queue. */
    public void renderWorld(class_310 client) {
        class_746 player = client.field_1724;
        class_11659.Recorder queue = new class_11659.Recorder();
        if (player != null) {
            class_4587 matrices = new class_4587();
            if (thirdPerson) {
                playerRenderer.updateRenderState(player, playerState);
                class_243 camera = client.field_1773.method_19418().method_71156();
                matrices.method_46416((float) (player.x - camera.field_1352), (float) (player.y - camera.field_1351),
                        (float) (player.z - camera.field_1350));
                playerRenderer.render(playerState, matrices, queue, FULL_LIGHT);
            } else {
                boolean left = player.method_6068() == class_1306.field_6182;
                matrices.method_46416(left ? -0.6F : 0.6F, -0.5F, -0.7F);
                playerRenderer.renderArm(matrices, queue, FULL_LIGHT, left);
            }
        }
        queue.draw();
        lastWorld = queue;
    }
}
