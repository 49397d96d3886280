package net.minecraft;

/** Stand-in for Minecraft's ClientPlayerEntity: its connection, rotations, messages and held items. */
public class class_746 {
    public final class_634 field_3944;
    public float field_6004, field_5982;
    private float pitch, yaw;

    public class_746(class_634 networkHandler) { this.field_3944 = networkHandler; }

    /** sendMessage: to the chat, or to the action bar when {@code overlay}. */
    public void method_7353(class_2561 message, boolean overlay) {
        class_329 hud = class_310.method_1551().field_1705;
        if (overlay) hud.actionBar = message;
        else hud.chat.add(message);
    }

    public float method_36455() { return pitch; }
    public float method_36454() { return yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
}
