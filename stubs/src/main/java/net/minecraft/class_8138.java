package net.minecraft;

/** Stand-in for Minecraft's display entity renderer; here only its text display renderer. */
public abstract class class_8138 {
    /** Text display renderer: a background quad behind the text when its colour is not zero, then the text. */
    public static class class_8141 extends class_8138 {
        private static final class_1921 BACKGROUND = new class_1921("text_background", null);

        public void method_49056(class_10071 state, class_4587 matrices, class_11659 queue, int light, float tickProgress) {
            int background = state.backgroundColor;
            if (background != 0) {
                class_327 font = class_310.method_1551().field_1772;
                float x = font.method_27525(state.text) / 2f + 1, y = font.field_2000 + 1;
                queue.method_73483(matrices, BACKGROUND, (entry, consumer) -> {
                    consumer.method_56824(entry, -x, -1, 0).method_39415(background).method_60803(light);
                    consumer.method_56824(entry, -x, y, 0).method_39415(background).method_60803(light);
                    consumer.method_56824(entry, x, y, 0).method_39415(background).method_60803(light);
                    consumer.method_56824(entry, x, -1, 0).method_39415(background).method_60803(light);
                });
            }
            queue.submitText(matrices, state.text, state.textColor, 0);
        }
    }
}
