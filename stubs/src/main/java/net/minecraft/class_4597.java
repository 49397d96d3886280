package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's VertexConsumerProvider. */
public interface class_4597 {
    /** Immediate: records what is drawn through it. */
    class class_4598 implements class_4597 {
        /** In order: "text <string>" and "quad <argb hex> <w>x<h>". */
        public final List<String> drawn = new ArrayList<>();

        public void text(class_2561 text) { drawn.add("text " + text.getString()); }

        public void quad(int argb, int width, int height) { drawn.add("quad " + Integer.toHexString(argb) + " " + width + "x" + height); }
    }
}
