/*
 * Submits a name tag, a plain text and a text display into one queue. It then checks that flushing
 * the geometry records nothing and that the two text passes draw only the three strings. Both
 * texts carry a non-zero background colour, so the empty geometry list shows the background is
 * dropped and not merely left unrequested.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10071;
import net.minecraft.class_11661;
import net.minecraft.class_11689;
import net.minecraft.class_11691;
import net.minecraft.class_11788;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_8138;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Name tags, texts and text displays are drawn without a background. */
class TextBackgroundTest {
    @Test
    void textDrawnWithoutBackground() {
        class_310 mc = Main.createClient(new String[] {"--gameDir", FabricLoader.getInstance().getGameDir().toString()});
        class_11788 queue = new class_11788();
        queue.nameTags.add(new class_11661.class_11672(class_2561.method_43470("Steve"), -1, 0x40000000));
        queue.texts.add(new class_11661.class_11674(class_2561.method_43470("Sign"), -1, 0x40000000));
        class_10071 display = new class_10071();
        display.text = class_2561.method_43470("Hello");
        // The display goes through method_49056 into the same queue as the other two texts.
        new class_8138.class_8141().method_49056(display, new class_4587(), queue, 0xF000F0, 0f);
        // Geometry is flushed before the text passes, so any background quad would show up in
        // draws.
        queue.geometry.draw();
        assertTrue(queue.geometry.draws.isEmpty());

        class_4597.class_4598 consumers = new class_4597.class_4598();
        new class_11689().method_73014(queue, consumers, mc.field_1772);
        new class_11691().method_73017(queue, consumers);
        // The order follows submission: name tag, then text, then the display.
        assertEquals(List.of("text Steve", "text Sign", "text Hello"), consumers.drawn);
    }
}
