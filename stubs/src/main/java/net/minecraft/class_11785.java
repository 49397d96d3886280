package net.minecraft;

/** Stand-in for Minecraft's RenderCommandQueue: what is submitted now and drawn when the frame ends. */
public interface class_11785 {
    /** submitCustom: the geometry is drawn later through a vertex consumer of the layer. */
    void method_73483(class_4587 matrices, class_1921 layer, class_11659.class_11660 custom);

    /** submitModel: a model posed for {@code state}, tinted, drawn when the frame ends. */
    <S> void method_73490(class_3879<? super S> model, S state, class_4587 matrices, class_1921 layer, int light,
                          int overlay, int color, class_1058 sprite, int outlineColor, class_11683.class_11792 crumbling);

    /** submitText: drawn when the frame ends, over its background when that colour is not zero. */
    default void submitText(class_4587 matrices, class_2561 text, int color, int backgroundColor) {
        throw new UnsupportedOperationException("this queue keeps no text");
    }
}
