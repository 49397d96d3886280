/*
 * Builds a resource pack with three dyeable humanoid equipment assets: two CEM sheets from sheet()
 * and one plain image. It starts a client that loads the pack, then checks how CemTexture decodes
 * the sheets and how CemArmor draws them. px() stores data from the bottom-right corner: four
 * header pixels in row 0, and for each state s a box count at row 2s followed by 25 pixels (75
 * bytes) per box. frame() renders the shared player, and drawn() reduces each draw to its texture
 * name and vertex count. All tests share the client, player and armor3d.txt.
 */
package dev.departed.cache.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_10055;
import net.minecraft.class_10192;
import net.minecraft.class_1043;
import net.minecraft.class_11659;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5321;
import net.minecraft.class_591;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9282;
import net.minecraft.class_9334;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Armor textures carrying CEM box data are drawn as 3D boxes with race parts. */
class CemArmorTest {
    /** Boxes per CEM state (1 body, 2/3 right/left arm, 4/5 right/left leg, 8 helmet); state s sits at row 2s. */
    static final int[] BOXES = {0, 1, 2, 3, 4, 5, 0, 0, 6};
    /** Race 1, dye 3, colour (31, 15, 8). */
    static final int RACE = 0x107FF8;
    static class_310 mc;
    static Path config;

    @BeforeAll
    static void start() throws Exception {
        Path dir = FabricLoader.getInstance().getGameDir(), pack = dir.resolve("resourcepacks/cem/assets/departed");
        config = FabricLoader.getInstance().getConfigDir().resolve("departed/armor3d.txt");
        Files.createDirectories(pack.resolve("equipment"));
        // pack.mcmeta sits two levels above assets/departed, at the pack root.
        Files.writeString(pack.resolve("../../pack.mcmeta"), "{\"pack\":{\"pack_format\":75,\"description\":\"\"}}");
        for (String name : List.of("cem", "dull", "plain")) {
            Files.writeString(pack.resolve("equipment/" + name + ".json"),
                    "{\"layers\":{\"humanoid\":[{\"texture\":\"departed:" + name + "\",\"dyeable\":{}}]}}");
        }
        Path textures = pack.resolve("textures/entity/equipment/humanoid/");
        // The cem and dull sheets differ only in the alpha of texel (0, 0), 0xFE against 0xFF.
        // plain is a blank 64x32 image with no data rows.
        sheet(64, 96, 0xFE804020).method_4314(textures.resolve("cem.png"));
        sheet(64, 96, 0xFF804020).method_4314(textures.resolve("dull.png"));
        new class_1011(64, 32, false).method_4314(textures.resolve("plain.png"));
        // The pack is enabled by its file/cem id before the client is created, so the first
        // resource load includes it.
        Files.writeString(dir.resolve("options.txt"), "resourcePacks=file/cem\n");
        mc = Main.createClient(new String[] {"--gameDir", dir.toString()});
        for (int i = 0; i < 5; i++) mc.method_1574();
        mc.field_1687 = new class_638(class_5321.of(class_2960.method_60654("overworld")));
        mc.field_1724 = new class_746(null);
    }

    /** A CEM sheet: art texels in the top rows (texel 0 given), then the boxes of {@link #BOXES}. */
    static class_1011 sheet(int w, int h, int texel0) {
        class_1011 img = new class_1011(w, h, false);
        // Six art texels with varied alpha go in row 0, and (4, 1) repeats the source of (4, 0) so
        // the bake test can show the two bake differently.
        int[] art = {texel0, 0xFD000000, 0xFC808080, 0x14FFFFFF, 0x20808080, 0xFF808080};
        for (int x = 0; x < art.length; x++) img.method_61941(x, 0, art[x]);
        img.method_61941(4, 1, 0x20808080);
        // The first header pixel has 1 in red and the sheet size divided by 8 in green and blue,
        // giving (1, 8, 12) for 64x96. That pixel sits at (63, 95), the control texel the decode
        // test alters.
        int[][] header = {{1, w / 8, h / 8}, {0, 2, 4}, {6, 8, 10}, {12, 14, 16}};
        for (int c = 0; c < 4; c++) px(img, 0, c, header[c]);
        for (int s = 1; s < 9; s++) {
            // The red channel of column 0 in row 2s holds the box count of state s.
            px(img, 2 * s, 0, new int[] {BOXES[s], 0, 0});
            for (int b = 0; b < BOXES[s]; b++) {
                // pos (b, 0, 2), scale 4, unused, euler 0, then six rects (0, 0, 8, 8)
                double[] v = {b, 0, 2, 4, 4, 4, 0, 0, 0, 0, 0, 0}, min = {-32, 0, 0, 0}, span = {64, 48, 1, 360};
                // Byte 0 is 1 only for box 1, which decode reports as backface. Bytes 1 and 2 stay
                // zero, and 36 little-endian 16-bit values start at byte 3.
                int[] bytes = new int[75];
                bytes[0] = b == 1 ? 1 : 0;
                for (int i = 0; i < 36; i++) {
                    // The first 12 values are v scaled to 0..1 by min and span for each group of
                    // three (position, scale, unused, euler). The other 24 are six rects, each
                    // encoded as (0.5, 0.5, (8 + w/2)/w, (8 + h/2)/h).
                    double q = i < 12 ? (v[i] - min[i / 3]) / span[i / 3]
                            : new double[] {0.5, 0.5, (8 + w / 2.0) / w, (8 + h / 2.0) / h}[i % 4];
                    // For example, position x of 1 gives (1 + 32) / 64 = 0.515625, which is stored
                    // as 33791: low byte 255, high byte 131. Scale 4 gives 4 / 48 × 65535, which
                    // rounds to 5461.
                    int u = (int) Math.round(q * 65535);
                    bytes[3 + 2 * i] = u & 255;
                    bytes[4 + 2 * i] = u >> 8;
                }
                // Box b occupies columns 25b+1 to 25b+25 of row 2s. Columns past the width
                // continue on the next data row, so state 8's six boxes reach row 18.
                for (int k = 0; k < 25; k++) px(img, 2 * s, b * 25 + 1 + k, new int[] {bytes[3 * k], bytes[3 * k + 1], bytes[3 * k + 2]});
            }
        }
        return img;
    }

    /** Writes data pixel {@code col} of {@code row}, counted from the bottom-right corner. */
    static void px(class_1011 img, int row, int col, int[] rgb) {
        int w = img.method_4307();
        // col % w counts leftward from the right edge and col / w moves one image row further up,
        // so data rows grow upward from the bottom.
        img.method_61941(w - 1 - col % w, img.method_4323() - 1 - row - col / w, 0xFF000000 | rgb[0] << 16 | rgb[1] << 8 | rgb[2]);
    }

    static class_2960 tex(String name) { return class_2960.method_60654("departed:textures/entity/equipment/humanoid/" + name + ".png"); }

    /**
     * Puts a new item in the player's field_6174 slot with the named asset, dye colour and glint
     * flag, replacing the item from any earlier call.
     */
    static void wear(String asset, int color, boolean glint) {
        class_1799 chest = new class_1799(new class_1792());
        chest.method_57379(class_9334.field_54196, new class_10192(class_1304.field_6174, Optional.of(class_5321.of(class_2960.method_60654("departed:" + asset)))));
        chest.method_57379(class_9334.DYED_COLOR, new class_9282(color));
        chest.method_57379(class_9334.GLINT, glint);
        mc.field_1724.equipment.put(class_1304.field_6174, chest);
    }

    /**
     * Runs method_1574 and method_1523(true), then returns the draws recorded for the world pass
     * of that frame.
     */
    static List<class_11659.Recorder.Draw> frame() {
        mc.method_1574();
        mc.method_1523(true);
        return mc.method_1561().lastWorld.draws;
    }

    /** Each draw as its texture's file name ("baked" for the baked ones, "glint" for the glint) and vertex count. */
    static List<String> drawn(List<class_11659.Recorder.Draw> draws) {
        // A null texture marks the glint pass. Texture names made only of digits are the baked
        // per-item textures and are shown as baked.
        return draws.stream().map(d -> (d.layer().texture() == null ? "glint" : d.layer().texture().method_12832()
                .replaceAll(".*/", "").replaceAll("^\\d+$", "baked")) + " " + d.vertices().size()).toList();
    }

    static class_1011 image(class_11659.Recorder.Draw draw) {
        return ((class_1043) mc.method_1531().registered(draw.layer().texture())).method_4525();
    }

    @Test
    void chestArmorOnPlayerDrawnAsBoxesWithRaceUntilTurnedOff() throws Exception {
        mc.method_1561().thirdPerson = true;
        wear("cem", RACE, true);
        List<class_11659.Recorder.Draw> draws = frame();
        // body, right and left arm: baked fill and glow per box, the race tail on the body, then the glint pass
        assertEquals(List.of("steve.png 144", "baked 48", "baked 48", "white 24", "baked 96", "baked 96",
                "baked 144", "baked 144", "glint 48", "glint 96", "glint 144"), drawn(draws));
        // The two body draws use different baked textures, and the second holds 0xFF804020 at (0,
        // 0) where the cem sheet holds 0xFE804020.
        assertNotEquals(draws.get(1).layer().texture(), draws.get(2).layer().texture());
        assertEquals(0xFF804020, image(draws.get(2)).method_61940(0, 0));
        // Every vertex of the tail draw carries the same colour for this RACE value.
        assertTrue(draws.get(3).vertices().stream().allMatch(v -> v.color == 0xFFB8B862));
        wear("dull", RACE, false);
        // dull differs from cem only in the alpha of texel 0, and here each part gets a single
        // baked draw, so that texel decides whether the doubled draws appear.
        assertEquals(List.of("steve.png 144", "baked 48", "white 24", "baked 96", "baked 144"), drawn(frame()));

        // walking: the hanging tail swings away from where it hung at rest
        mc.field_1724.id = 2;
        float[] rest = null, moved = null;
        for (int i = 0; i < 10; i++) {
            mc.field_1724.move(0.1, 0, 0);
            mc.field_1773.method_19418().setPos(new class_243(mc.field_1724.x, 65.6, 0));
            // In the dull frame order, index 2 is the white tail draw.
            var tail = frame().get(2).vertices().get(0).pos;
            if (i == 0) rest = new float[] {tail.x, tail.y, tail.z};
            moved = new float[] {tail.x, tail.y, tail.z};
            Thread.sleep(20);
        }
        assertTrue(Math.abs(rest[0] - moved[0]) + Math.abs(rest[1] - moved[1]) > 0.02, "tail did not swing");

        wear("plain", -1, true);
        // plain carries no CEM data, so it gets one flat 72-vertex layer and a glint pass of the
        // same size.
        assertEquals(List.of("steve.png 144", "plain.png 72", "glint 72"), drawn(frame()));

        // armor3d.txt off and a resource reload: the game's own layer
        Files.writeString(config, "off\n");
        // Frames are rendered up to 60 times, 25 ms apart, while the reload started by method_1521
        // runs, and the loop stops once its future completes.
        CompletableFuture<Void> reload = mc.method_1521();
        for (int i = 0; i < 60 && !reload.isDone(); i++) {
            frame();
            Thread.sleep(25);
        }
        wear("cem", RACE, false);
        assertEquals(List.of("steve.png 144", "cem.png 72"), drawn(frame()));
        // Restores the config and clears CemArmor so the other tests on the shared client see 3D
        // armor again.
        Files.writeString(config, "on\n");
        CemArmor.clear();
    }

    @Test
    void decodingReadsBoxesFromTheBottomRowsOfQualifyingSheets() {
        CemTexture cem = CemTexture.decode(sheet(64, 96, 0));
        // Box 1 of state 2 was written with position (1, 0, 2), scale 4, euler 0 and the flag byte
        // set. The values are compared within 0.01 because they went through 16-bit quantisation.
        CemTexture.Box box = cem.states[2].get(1);
        assertEquals(List.of(1, 2, 3, 4, 5, 0, 0, 6), List.of(1, 2, 3, 4, 5, 6, 7, 8).stream().map(s -> cem.states[s].size()).toList());
        float[] got = {box.pos()[0], box.pos()[1], box.pos()[2], box.scale()[0], box.euler()[1], box.rects()[3][0],
                box.rects()[3][1], box.rects()[4][2], box.rects()[5][3]};
        float[] want = {1, 0, 2, 4, 0, 0, 0, 8, 8};
        for (int i = 0; i < want.length; i++) assertEquals(want[i], got[i], 0.01, "value " + i);
        assertTrue(box.backface() && !cem.states[2].get(0).backface());

        // counts are capped at 64; rows past the image read as zeros
        class_1011 img = sheet(64, 96, 0);
        // State 1's count is raised to 200 and the second header pixel's blue changes from 4 to
        // 120, after which state 2 decodes empty.
        px(img, 2, 0, new int[] {200, 0, 0});
        px(img, 0, 1, new int[] {0, 2, 120});
        CemTexture capped = CemTexture.decode(img);
        assertEquals(64, capped.states[1].size());
        assertEquals(0, capped.states[2].size());

        // not square-plus-32, or a control texel that is transparent or not mode 1
        assertNull(CemTexture.decode(sheet(64, 64, 0)));
        assertNull(CemTexture.decode(sheet(64, 97, 0)));
        img = sheet(64, 96, 0);
        // (63, 95) is the control texel: it is first made fully transparent, then given mode 2
        // with full alpha.
        img.method_61941(63, 95, 0x00010809);
        assertNull(CemTexture.decode(img));
        img.method_61941(63, 95, 0xFF02080C);
        assertNull(CemTexture.decode(img));
    }

    @Test
    void framesFollowTheCubeTextureRegionAndTheMainArm() {
        class_11659.Recorder q = new class_11659.Recorder();
        CemArmor.trySubmit(q, new class_591(1, 32), new class_10055(), new class_4587(), tex("dull"), RACE, 0xF000F0, false);
        q.draw();
        // helmet, body, right/left arm, right/left leg; the race's ear on the helmet, its tail on the body
        assertEquals(List.of(288, 24, 48, 24, 96, 144, 192, 240), q.draws.stream().map(d -> d.vertices().size()).toList());

        mc.method_1561().thirdPerson = false;
        // In first person a single arm is drawn, and switching the main arm from RIGHT to
        // field_6182 switches it from the two-box sleeve to the three-box one.
        wear("dull", -1, true);
        assertEquals(List.of("steve.png 24", "baked 96", "glint 96"), drawn(frame()));
        mc.field_1724.mainArm = class_1306.field_6182;
        assertEquals(List.of("steve.png 24", "baked 144", "glint 144"), drawn(frame()));
        q = new class_11659.Recorder();
        // A class_591(0, 64) arm submitted directly gives no draws, unlike the player's arm in the
        // frames above.
        CemArmor.trySubmitFirstPersonArm(q, new class_4587(), new class_591(0, 64).rightArm, false, 0xF000F0);
        q.draw();
        assertEquals(0, q.draws.size());
        // Restores the main arm for the other tests that share the player.
        mc.field_1724.mainArm = class_1306.RIGHT;
    }

    static class_11659.Recorder baked(int color) {
        class_11659.Recorder q = new class_11659.Recorder();
        // Submits one class_591(1, 32, "body") with the cem texture and the given dye, and returns
        // the recorder after drawing.
        CemArmor.trySubmit(q, new class_591(1, 32, "body"), new class_10055(), new class_4587(), tex("cem"), color, 0xF000F0, false);
        q.draw();
        return q;
    }

    static int texel(int color, int x, int y) { return image(baked(color).draws.get(0)).method_61940(x, y); }

    @Test
    void bakingAppliesDyeTintAlphaRulesAndRaceColours() {
        class_1011 dyed = image(baked(RACE).draws.get(0));
        // Under RACE, texel 0 keeps its colour with alpha forced to 0xFF, the 0x14FFFFFF texel
        // bakes to 0, and both grey sources at 4 and 5 take the same tint.
        int[] want = {0xFF804020, 0xFF000000, 0xFFEA5DDE, 0, 0xFF913A89, 0xFF913A89};
        for (int x = 0; x < want.length; x++) assertEquals(want[x], dyed.method_61940(x, 0), "texel " + x);
        assertEquals(0x00913A89, dyed.method_61940(4, 1));
        // The control corner (63, 95) is cleared in the baked image.
        assertEquals(0, dyed.method_61940(63, 95));
        assertEquals(0, image(baked(RACE).draws.get(1)).method_61940(5, 0));

        // 0x10000 and 0x10001 bake texel 1 differently, and 0x7FFF tints texel 5 the same as RACE.
        assertEquals(0xFF4D0000, texel(0x10000, 1, 0));
        assertEquals(0xFF000000, texel(0x10001, 1, 0));
        assertEquals(0xFF913A89, texel(0x7FFF, 5, 0));
        // These three values leave the grey texel 5 at its source colour.
        for (int undyed : new int[] {0xF07FF8, 0x6000, 0x122000}) assertEquals(0xFF808080, texel(undyed, 5, 0));

        // a race beyond the table draws no parts
        assertEquals(List.of("baked 48", "baked 48", "white 24"), drawn(baked(RACE).draws));
        // With 0x207FF8 the race part is still submitted, but with zero vertices.
        assertEquals(List.of("baked 48", "baked 48", "white 0"), drawn(baked(0x207FF8).draws));
    }
}
