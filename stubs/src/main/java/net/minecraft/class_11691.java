package net.minecraft;

/** Stand-in for Minecraft's text renderer of queued texts: each over its background when that colour is not zero. */
public class class_11691 {
    public void method_73017(class_11788 queue, class_4597.class_4598 consumers) {
        class_327 font = class_310.method_1551().field_1772;
        for (class_11661.class_11674 text : queue.texts) {
            int background = text.comp_4533();
            if (background != 0) consumers.quad(background, font.method_27525(text.text()) + 2, font.field_2000 + 1);
            consumers.text(text.text());
        }
    }
}
