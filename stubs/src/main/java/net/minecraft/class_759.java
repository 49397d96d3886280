package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's HeldItemRenderer: the items held in first person; a held filled map is drawn as its map. */
public class class_759 {
    /** The map states the last frame drew in first person. */
    public final List<class_22> maps = new ArrayList<>();

    /** Draws both hands' items for one frame. */
    public void render(class_746 player) {
        maps.clear();
        for (class_1799 stack : new class_1799[]{player.mainHand, player.offHand}) {
            if (stack.method_31574(class_1802.field_8204)) method_3223(new class_4587(), null, 0xF000F0, stack);
        }
    }

    /** renderFirstPersonMap */
    private void method_3223(class_4587 matrices, class_11659 queue, int light, class_1799 stack) {
        class_22 state = class_1806.method_8001(stack, class_310.method_1551().field_1687);
        if (state != null) maps.add(state);
    }
}
