package net.minecraft;

/** Stand-in for Minecraft's name tag renderer: draws the queued name tags, each over its background when that colour is not zero. */
public class class_11689 {
    public void method_73014(class_11788 queue, class_4597.class_4598 consumers, class_327 font) {
        for (class_11661.class_11672 tag : queue.nameTags) {
            int background = tag.comp_4520();
            if (background != 0) consumers.quad(background, font.method_27525(tag.text()) + 2, font.field_2000 + 1);
            consumers.text(tag.text());
        }
    }
}
