package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's batching render command queue: one frame's name tag, text and geometry submits. */
public class class_11788 implements class_11659 {
    public final List<class_11661.class_11672> nameTags = new ArrayList<>();
    public final List<class_11661.class_11674> texts = new ArrayList<>();
    /** Geometry submits, drawn by {@link class_11659.Recorder#draw}. */
    public final class_11659.Recorder geometry = new class_11659.Recorder();

    @Override
    public void method_73483(class_4587 matrices, class_1921 layer, class_11659.class_11660 custom) {
        geometry.method_73483(matrices, layer, custom);
    }

    @Override
    public <S> void method_73490(class_3879<? super S> model, S state, class_4587 matrices, class_1921 layer,
                                 int light, int overlay, int color, class_1058 sprite, int outlineColor,
                                 class_11683.class_11792 crumbling) {
        geometry.method_73490(model, state, matrices, layer, light, overlay, color, sprite, outlineColor, crumbling);
    }

    @Override
    public void submitText(class_4587 matrices, class_2561 text, int color, int backgroundColor) {
        // The matrices are dropped, so a queued text keeps no position, unlike Minecraft's queue.
        texts.add(new class_11661.class_11674(text, color, backgroundColor));
    }
}
