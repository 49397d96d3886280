package net.minecraft;

import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's ButtonWidget: pressed by a click or by Enter/Space while focused. */
public abstract class class_4185 extends class_339 {
    /** The default narration of a button. */
    protected static final class_7841 field_40754 = Supplier::get;
    protected final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        // The narration argument is dropped here, while Minecraft's button keeps it for narration.
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    /** onPress */
    public void method_25306(class_11907 input) { onPress.onPress(this); }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || !isMouseOver(click.comp_4798(), click.comp_4799())) return false;
        // Minecraft plays the click sound before pressing; this stub plays none.
        method_25306(click);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // Minecraft also requires the button to be visible before Enter or Space presses it; this
        // stub checks only that it is active.
        if (!field_22763) return false;
        int k = key.comp_4795();
        if (k == GLFW.GLFW_KEY_ENTER || k == GLFW.GLFW_KEY_SPACE || k == GLFW.GLFW_KEY_KP_ENTER) {
            method_25306(key);
            return true;
        }
        return false;
    }

    /** PressAction */
    @FunctionalInterface
    public interface class_4241 { void onPress(class_4185 button); }

    /** NarrationSupplier */
    @FunctionalInterface
    public interface class_7841 { String createNarrationMessage(Supplier<String> text); }

    /** A plain text button. */
    public static class class_12231 extends class_4185 {
        public class_12231(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
            super(x, y, width, height, message, onPress, narration);
        }
    }

    /** Builder */
    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** dimensions */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public class_4185 method_46431() {
            return new class_12231(x, y, width, height, message, onPress, field_40754);
        }
    }
}
