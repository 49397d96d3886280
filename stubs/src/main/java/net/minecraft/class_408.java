package net.minecraft;

/** Stand-in for Minecraft's ChatScreen: the chat input field along the bottom of the screen. */
public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String originalChatText;

    public class_408(String text) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = text;
    }

    @Override
    protected void method_25426() {
        field_2382 = method_37063(new class_342(4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox")));
        // Minecraft also sets a length limit, the focus and command suggestions here; this stub
        // only fills in the starting text.
        field_2382.method_1852(originalChatText);
    }

    /** setText */

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, field_22787.field_1690.method_19344(Integer.MIN_VALUE));
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) { return super.method_25402(click, doubled); }
}
