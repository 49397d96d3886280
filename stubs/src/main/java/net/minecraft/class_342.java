package net.minecraft;

/** Stand-in for Minecraft's TextFieldWidget: a one-line text input that takes the focus when clicked. */
public class class_342 extends class_339 {
    private String text = "";

    public class_342(int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }

    /** getText */
    public String method_1882() { return text; }

    /** setText */
    public void method_1852(String text) { this.text = text; }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) { return isMouseOver(click.comp_4798(), click.comp_4799()); }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25303(class_310.method_1551().field_1772, text, method_46426() + 4, method_46427() + 2, 0xFFE0E0E0);
    }
}
