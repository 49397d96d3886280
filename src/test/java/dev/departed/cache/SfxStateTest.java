/*
 * Checks the red channel of texel (0, 0) in the texture registered under SfxState.TEXTURE for
 * several pairings of dimension and biome. One client is built for the whole class, and its camera
 * sits inside block (-1, 70, 3). As a result, red() only has to give that block a biome, install a
 * new world and call method_1574. All tests share that client and texture, so each test sees
 * whatever state the earlier ones left.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1043;
import net.minecraft.class_1959;
import net.minecraft.class_243;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The departed:fx_state pixel carries the area effect of the biome at the camera. */
class SfxStateTest {
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = Main.createClient(new String[] {"--gameDir", FabricLoader.getInstance().getGameDir().toString()});
        // (-0.5, 70.9, 3.2) floors to block (-1, 70, 3), which is the block red() assigns a biome
        // to.
        mc.field_1773.method_19418().setPos(new class_243(-0.5, 70.9, 3.2));
    }

    /**
     * Wraps a default biome in a holder keyed by the parsed id, so the tests vary only the key.
     */
    static class_6880<class_1959> biome(String id) {
        return class_6880.of(class_5321.of(class_2960.method_60654(id)), new class_1959());
    }

    /** Ticks in a world whose biome at the camera's block (-1, 70, 3) is {@code biome}; returns the pixel's red. */
    static int red(String dimension, class_6880<class_1959> biome) {
        class_638 world = new class_638(class_5321.of(class_2960.method_60654(dimension)));
        world.setBiome(new class_2338(-1, 70, 3), biome);
        mc.field_1687 = world;
        mc.method_1574();
        // Shifting by 16 and masking with 0xFF keeps bits 16 to 23 of the packed texel, which
        // these tests read as red.
        return texture().method_4525().method_61940(0, 0) >> 16 & 0xFF;
    }

    static class_1043 texture() { return (class_1043) mc.method_1531().registered(SfxState.TEXTURE); }

    @Test
    void bloodInHellDimension() {
        assertEquals(80, red("departed:the_hell", biome("departed:fx_blood")));
    }

    @Test
    void hellVariantOnlyForBloodInHell() {
        assertEquals(64, red("minecraft:overworld", biome("departed:fx_blood")));
        // Blood falls to 64 outside departed:the_hell, while space and goliath read 192 and 128
        // even inside it.
        assertEquals(192, red("departed:the_hell", biome("departed:fx_space")));
        assertEquals(128, red("departed:the_hell", biome("departed:fx_goliath")));
    }

    @Test
    void otherBiomesAndNoWorldGiveZeroAndRebuildOnlyOnChange() {
        // Starting from a non-zero pixel means the switch to zero below costs exactly one upload,
        // and the upload count is read after that starting state.
        red("minecraft:overworld", biome("departed:fx_space"));
        class_1043 tex = texture();
        int uploads = tex.uploads;
        // A departed path under the minecraft namespace does not count as blood, so the whole key
        // has to match.
        assertEquals(0, red("departed:the_hell", biome("minecraft:fx_blood")));
        assertEquals(uploads + 1, tex.uploads);
        assertEquals(0, red("departed:the_hell", biome("departed:fx_other")));
        // A direct holder has no registry key and still gives zero.
        assertEquals(0, red("departed:the_hell", class_6880.direct(new class_1959())));
        mc.field_1687 = null;
        mc.method_1574();
        assertEquals(0, texture().method_4525().method_61940(0, 0) >> 16 & 0xFF);
        // After three further zero results there is still only one extra upload, so the texture is
        // uploaded again only when the pixel changes, and the same texture object stays
        // registered.
        assertEquals(uploads + 1, tex.uploads);
        assertEquals(tex, texture());
    }
}
