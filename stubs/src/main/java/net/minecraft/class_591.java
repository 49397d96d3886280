package net.minecraft;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's PlayerEntityModel, also used for armor: head, body, arms and legs. */
public class class_591 extends class_3879<class_10055> {
    /** Per part: texture u, v, box origin, box size, mirrored, pivot x, y (model pixels). */
    private static final Map<String, float[]> PARTS = new LinkedHashMap<>();

    static {
        PARTS.put("head", new float[]{0, 0, -4, -8, -4, 8, 8, 8, 0, 0, 0});
        PARTS.put("body", new float[]{16, 16, -4, 0, -2, 8, 12, 4, 0, 0, 0});
        PARTS.put("right_arm", new float[]{40, 16, -3, -2, -2, 4, 12, 4, 0, -5, 2});
        PARTS.put("left_arm", new float[]{40, 16, -1, -2, -2, 4, 12, 4, 1, 5, 2});
        PARTS.put("right_leg", new float[]{0, 16, -2, 0, -2, 4, 12, 4, 0, -1.9F, 12});
        PARTS.put("left_leg", new float[]{0, 16, -2, 0, -2, 4, 12, 4, 1, 1.9F, 12});
    }

    public final class_630 head, body, rightArm, rightLeg, leftLeg;
    /** leftArm */
    public final class_630 field_27433;

    /** A model of boxes grown by {@code dilation} on a 64-wide texture; with part names given, only those show. */
    public class_591(float dilation, float textureHeight, String... shown) {
        super(root(dilation, textureHeight, List.of(shown)));
        head = root.method_32086("head");
        body = root.method_32086("body");
        rightArm = root.method_32086("right_arm");
        field_27433 = root.method_32086("left_arm");
        rightLeg = root.method_32086("right_leg");
        leftLeg = root.method_32086("left_leg");
    }

    private static class_630 root(float dilation, float textureHeight, List<String> shown) {
        Map<String, class_630> parts = new LinkedHashMap<>();
        PARTS.forEach((name, p) -> {
            class_630 part = new class_630(List.of(new class_630.class_628((int) p[0], (int) p[1], p[2], p[3], p[4], p[5],
                    p[6], p[7], dilation, dilation, dilation, p[8] > 0, 64, textureHeight, EnumSet.allOf(class_2350.class))), Map.of());
            part.pivotX = p[9];
            part.pivotY = p[10];
            part.field_3665 = shown.isEmpty() || shown.contains(name);
            parts.put(name, part);
        });
        return new class_630(List.of(), parts);
    }

    /** Swings the arms and legs with the walk, opposite to each other. */
    @Override
    public void method_2819(class_10055 state) {
        float swing = (float) Math.sin(state.limbSwing) * state.limbAmplitude;
        rightArm.field_3654 = swing;
        field_27433.field_3654 = -swing;
        rightLeg.field_3654 = -swing;
        leftLeg.field_3654 = swing;
    }
}
