package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's OrderedRenderCommandQueue. */
public interface class_11659 extends class_11785 {
    /** Custom geometry, given the matrices entry and the layer's vertex consumer. */
    @FunctionalInterface
    interface class_11660 {
        void render(class_4587.class_4665 matrices, class_4588 vertexConsumer);
    }

    /** A queue that keeps its submits and, on {@link #draw}, draws them into vertex consumers kept in {@link #draws}. */
    final class Recorder implements class_11659 {
        /** One layer drawn: its vertices, in submit order. */
        public record Draw(class_1921 layer, List<class_4588.Vertex> vertices) {}

        private final List<class_11660> submits = new ArrayList<>();
        private final List<class_1921> layers = new ArrayList<>();
        private final List<class_4587.class_4665> entries = new ArrayList<>();
        public final List<Draw> draws = new ArrayList<>();

        @Override
        public void method_73483(class_4587 matrices, class_1921 layer, class_11660 custom) {
            submits.add(custom);
            layers.add(layer);
            entries.add(matrices.method_23760().copy());
        }

        @Override
        public <S> void method_73490(class_3879<? super S> model, S state, class_4587 matrices, class_1921 layer,
                                     int light, int overlay, int color, class_1058 sprite, int outlineColor,
                                     class_11683.class_11792 crumbling) {
            method_73483(matrices, layer, (entry, consumer) -> {
                model.method_2819(state);
                model.method_63512().method_22699(new class_4587(entry), consumer, light, overlay, color);
            });
        }

        /** Draws what was submitted, binding each layer's texture (missing art is the blank placeholder). */
        public void draw() {
            for (int i = 0; i < submits.size(); i++) {
                class_1921 layer = layers.get(i);
                if (layer.texture() != null) class_310.method_1551().method_1531().method_4619(layer.texture());
                class_4588 consumer = new class_4588();
                submits.get(i).render(entries.get(i), consumer);
                draws.add(new Draw(layer, consumer.vertices));
            }
            submits.clear();
            layers.clear();
            entries.clear();
        }
    }
}
