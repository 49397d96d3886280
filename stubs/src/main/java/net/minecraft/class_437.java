package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's Screen: a title, widgets, key and click handling. */
public abstract class class_437 {
    public final class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789, field_22790;
    public class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** init(client, width, height): clears the widgets and builds them again. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {}

    public void method_25393() {}

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        for (class_364 c : children) if (c instanceof class_339 w) w.method_25394(g, mouseX, mouseY, delta);
    }

    /** renderWithTooltip */
    public void method_47413(class_332 g, int mouseX, int mouseY, float delta) { method_25394(g, mouseX, mouseY, delta); }

    /** close */
    public void method_25419() { field_22787.method_1507(null); }

    /** removed */
    public void method_25432() {}

    public List<? extends class_364> method_25396() { return children; }

    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        children.remove(child);
        if (focused == child) focused = null;
    }

    /** keyPressed: Escape closes; other keys go to the focused widget. */
    public boolean method_25404(class_11908 key) {
        if (focused != null && focused.method_25404(key)) return true;
        if (key.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return false;
    }

    /** mouseClicked: the widget under the mouse takes the click and the focus. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 c : List.copyOf(children)) {
            if (c.method_25402(click, doubled)) {
                focused = c;
                return true;
            }
        }
        return false;
    }
}
