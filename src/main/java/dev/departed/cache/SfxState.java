package dev.departed.cache;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Publishes the Departed area effect at the camera's position as a 1x1 texture the SFX
 * shader samples. The effect is read from the biome at that position.
 *
 * Encoding (red channel):
 *   nothing / outside → 0    blood → 64    goliath → 128    space → 192
 *   blood inside a "hell" dimension adds 16 for the hell variant.
 */
public final class SfxState {

    /** Sampled by the SFX post shader. */
    public static final class_2960 TEXTURE = class_2960.method_60655("departed", "fx_state");

    private static final int NONE = 0;
    private static final int BLOOD = 1;
    private static final int GOLIATH = 2;
    private static final int SPACE = 3;

    private static class_1043 texture;
    /**
     * -1 is never a valid code, so the first tick always builds the texture.
     */
    private static int published = -1;

    private SfxState() {}

    public static void tick(class_310 mc) {
        // With no world loaded the code stays 0, the "nothing" value.
        int effect = NONE;
        int variant = 0;
        if (mc.field_1687 != null) {
            // Sampled at the camera position, not the player entity's.
            class_2338 pos = class_2338.method_49638(mc.field_1773.method_19418().method_71156());
            effect = mc.field_1687.method_23753(pos).method_40230().map(key -> {
                class_2960 id = key.method_29177();
                if (!id.method_12836().equals("departed")) return NONE;
                return switch (id.method_12832()) {
                    case "fx_blood" -> BLOOD;
                    case "fx_goliath" -> GOLIATH;
                    case "fx_space" -> SPACE;
                    default -> NONE;
                };
            }).orElse(NONE);
            // Only blood has a hell variant, chosen when the dimension id's path contains "hell".
            if (effect == BLOOD && mc.field_1687.method_27983().method_29177().method_12832().contains("hell")) {
                variant = 1;
            }
        }

        // Blood in hell gives 1*64 + 1*16 = 80 and space gives 192. Every code fits in one byte.
        int code = effect * 64 + variant * 16;
        // The texture is rebuilt and re-uploaded only when the code changes.
        if (texture != null && code == published) return;

        class_1011 image = new class_1011(1, 1, false);
        // Red carries the code; green and blue are fixed values.
        image.method_61941(0, 0, 0xFF000000 | (code << 16) | (0x5A << 8) | 0xA5);

        if (texture == null) {
            texture = new class_1043(() -> "Departed SFX state", image);
            mc.method_1531().method_4616(TEXTURE, texture);
        } else {
            texture.method_4526(image);
            texture.method_4524();
        }
        published = code;
    }
}
