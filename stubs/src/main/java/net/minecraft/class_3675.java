package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's InputUtil: keys and their names. */
public final class class_3675 {
    private class_3675() {}

    /** UNKNOWN_KEY */
    public static final class_306 field_16237 = new class_306(-1);

    /** Key: one key code. */
    public record class_306(int code) {
        /** getLocalizedText: the key's name as the keyboard shows it. */
        public class_2561 method_27445() {
            if (code < 0) return class_2561.method_43470("Not Bound");
            String name = GLFW.glfwGetKeyName(code, 0);
            // Minecraft names keys without a printable character through its translated key names;
            // this stub uses a fixed English name, an F number, the character itself or "Key" with
            // the code.
            if (name == null) name = switch (code) {
                case GLFW.GLFW_KEY_ESCAPE -> "Escape";
                case GLFW.GLFW_KEY_SPACE -> "Space";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "Left Shift";
                case GLFW.GLFW_KEY_LEFT_CONTROL -> "Left Control";
                default -> code >= GLFW.GLFW_KEY_F1 && code <= GLFW.GLFW_KEY_F25 ? "F" + (code - GLFW.GLFW_KEY_F1 + 1)
                        : code >= 32 && code < 127 ? String.valueOf((char) code) : "Key " + code;
            };
            return class_2561.method_43470(name.length() == 1 ? name.toUpperCase() : name);
        }
    }

    /** Type */
    public enum class_307 {
        field_1668;

        /** createFromCode */
        public class_306 method_1447(int code) { return code < 0 ? field_16237 : new class_306(code); }
    }
}
