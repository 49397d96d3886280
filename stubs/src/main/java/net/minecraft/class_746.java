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

    /** Position (feet), distance walked, entity id, main arm and worn items. */
    public double x, y = 64, z;
    public float walked;
    public int id = 1;
    public class_1306 mainArm = class_1306.RIGHT;
    public final java.util.Map<class_1304, class_1799> equipment = new java.util.EnumMap<>(class_1304.class);
    public class_1799 mainHand = class_1799.field_8037, offHand = class_1799.field_8037;

    public void move(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        walked += (float) Math.sqrt(dx * dx + dz * dz);
    }

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }

    /** getOffHandStack */
    public class_1799 method_6079() { return offHand; }

    /** getMainArm */
    public class_1306 method_6068() { return mainArm; }
}
