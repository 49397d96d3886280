package dev.departed.cache;

import net.minecraft.class_11907;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_4185;

import org.lwjgl.glfw.GLFW;

/** One Controls-screen row for a custom keybind: click, press a key, done.
    Esc cancels, modifier-only presses are ignored (the combo waits for the real key). */
public class DepartedKeyButton extends class_4185.class_12231 {
    private final DepartedKeys.BindDef bind;
    private boolean listening;

    public DepartedKeyButton(DepartedKeys.BindDef bind) {
        // Fixed 150×20 row with an empty label and a no-op press action. Clicks are handled by the
        // override below.
        super(0, 0, 150, 20, class_2561.method_43473(), b -> {}, field_40754);
        this.bind = bind;
        refreshLabel();
    }

    private void refreshLabel() {
        this.method_25355(class_2561.method_43470(bind.label() + ": " + DepartedKeys.displayName(bind.id())));
    }

    public void method_25306(class_11907 input) {
        // A second click while listening cancels and restores the label.
        listening = !listening;
        if (listening) {
            this.method_25355(class_2561.method_43470(bind.label() + ": > press a key <"));
        } else {
            refreshLabel();
        }
    }

    @Override
    public boolean method_25404(class_11908 ev) {
        if (!listening) {
            // When not listening, keys get the normal button handling.
            return super.method_25404(ev);
        }
        int key = ev.comp_4795();
        // The left and right Shift, Ctrl, Alt and Super keys.
        if (key >= GLFW.GLFW_KEY_LEFT_SHIFT && key <= GLFW.GLFW_KEY_RIGHT_SUPER) {
            return true; /* bare modifier - wait for the real key */
        }
        listening = false;
        // Escape is consumed without saving and leaves the old bind.
        if (key != GLFW.GLFW_KEY_ESCAPE) {
            DepartedKeys.set(bind.id(), key, (ev.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0);
        }
        refreshLabel();
        return true;
    }
}
