package net.minecraft;

import java.util.function.Consumer;

/** Stand-in for Minecraft's ConfirmScreen: a message with yes and no buttons. */
public class class_410 extends class_437 {
    protected final Consumer<Boolean> callback;
    public final class_2561 message;
    private final class_2561 yes, no;

    public class_410(Consumer<Boolean> callback, class_2561 title, class_2561 message, class_2561 yes, class_2561 no) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yes = yes;
        this.no = no;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(yes, b -> callback.accept(true)).method_46434(field_22789 / 2 - 155, field_22790 / 6 + 96, 150, 20).method_46431());
        method_37063(class_4185.method_46430(no, b -> callback.accept(false)).method_46434(field_22789 / 2 + 5, field_22790 / 6 + 96, 150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_27534(field_22793, field_22785, field_22789 / 2, 70, 0xFFFFFFFF);
        int y = 90;
        // Minecraft wraps the message to fit the screen width; this stub breaks lines only at
        // newline characters, 9 pixels apart.
        for (String line : message.getString().split("\n")) {
            g.method_25300(field_22793, line, field_22789 / 2, y, 0xFFFFFFFF);
            y += 9;
        }
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() { callback.accept(false); }
}
