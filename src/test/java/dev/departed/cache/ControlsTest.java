/*
 * Runs a full client connected to the test server and checks the custom key bindings. It covers
 * rebinding through the controls screen, saving and loading the key file, and firing commands from
 * real key presses sent to the window with xdotool. It also checks that field_1844 starts unbound,
 * and checks the F8 panorama capture together with the state it must restore afterwards.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_6777;
import net.minecraft.class_746;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.server.DepartedServer;

/** Keybinds, the advancements key, F8 panorama. Real key presses need an X display (xdotool). */
class ControlsTest {
    /**
     * True only when DISPLAY is set and non-empty. Each test that sends real key presses calls
     * assumeTrue on it and is skipped otherwise.
     */
    static final boolean X = System.getenv("DISPLAY") != null && !System.getenv("DISPLAY").isEmpty();
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    /**
     * Its commands list is cleared before each check of which commands the keys sent.
     */
    static final DepartedServer SERVER = new DepartedServer("mc.host.example", "{}", CONFIG);
    static class_310 mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.createClient(new String[] {"--gameDir", FabricLoader.getInstance().getGameDir().toString()});
        ticks(5);
        class_412.method_36877(null, mc, class_639.method_2950("mc.host.example"),
                new class_642("Departed", "mc.host.example", class_642.class_8678.field_45611), false, null);
    }

    static void ticks(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // Each tick sleeps 20 ms before advancing the client, so ticks(5) spans at least 100
            // ms.
            Thread.sleep(20);
            mc.method_1574();
        }
    }

    static void xdo(String action, String keys) throws Exception {
        // %1 names the first window the xdotool search found. After the process exits, four ticks
        // let the game see the new key state.
        new ProcessBuilder("xdotool", "search", "--name", "Minecraft", action, "--window", "%1", keys)
                .inheritIO().start().waitFor();
        ticks(4);
    }

    static class_4185 button(class_437 screen, String prefix) {
        // Picks the first button whose label starts with prefix; orElseThrow fails the test when
        // none matches.
        return (class_4185) screen.method_25396().stream()
                .filter(w -> w instanceof class_4185 b && b.method_25369().getString().startsWith(prefix)).findFirst().orElseThrow();
    }

    static String click(class_437 screen, class_4185 b) {
        // Clicks one pixel inside the button's top-left corner and returns the label afterwards,
        // which shows whether the button is waiting for a key.
        screen.method_25402(new class_11909(b.method_46426() + 1, b.method_46427() + 1, 0), false);
        return b.method_25369().getString();
    }

    static String press(class_437 screen, class_4185 b, int key, int mods) {
        // The key event carries 0 as its second argument and mods as GLFW modifier bits. The label
        // read back shows what the screen made of the key.
        screen.method_25404(new class_11908(key, 0, mods));
        return b.method_25369().getString();
    }

    @Test
    void customKeybinds() throws Exception {
        class_6777 screen = new class_6777(null, mc.field_1690);
        mc.method_1507(screen);
        class_4185 wave = button(screen, "Wave: ");
        // Clicking starts listening. Ctrl+4 is then saved as key code 52 (GLFW_KEY_4) with ctrl
        // true, which is checked with all whitespace stripped from the file.
        assertEquals("Wave: > press a key <", click(screen, wave));
        assertEquals("Wave: Ctrl + 4", press(screen, wave, GLFW.GLFW_KEY_4, GLFW.GLFW_MOD_CONTROL));
        assertTrue(Files.readString(CONFIG.resolve("departed-keys.json")).replaceAll("\\s", "")
                .contains("\"wave\":{\"key\":52,\"ctrl\":true}"));
        mc.method_1507(null);
        assumeTrue(X, "no X display for real key presses");
        // Holding Ctrl+4 for five extra ticks must send wave only once, and a bare L sends dmaps
        // fullscreen.
        SERVER.commands.clear();
        xdo("keydown", "ctrl+4");
        ticks(5);
        xdo("keyup", "ctrl+4");
        xdo("keydown", "l");
        xdo("keyup", "l");
        assertEquals(List.of("wave", "dmaps fullscreen"), SERVER.commands);
    }

    @Test
    void rebindEscapeCancelsAndModifiersWait() {
        class_6777 screen = new class_6777(null, mc.field_1690);
        mc.method_1507(screen);
        class_4185 dance = button(screen, "Dance: ");
        String before = dance.method_25369().getString();
        click(screen, dance);
        // Escape while listening restores the previous label and leaves the controls screen open.
        assertEquals(before, press(screen, dance, GLFW.GLFW_KEY_ESCAPE, 0));
        assertSame(screen, mc.field_1755);
        click(screen, dance);
        // A lone Shift press keeps the button listening. The following Shift+K is stored and shown
        // as just K.
        assertEquals("Dance: > press a key <", press(screen, dance, GLFW.GLFW_KEY_LEFT_SHIFT, 0));
        assertEquals("Dance: K", press(screen, dance, GLFW.GLFW_KEY_K, GLFW.GLFW_MOD_SHIFT));
        mc.method_1507(null);
    }

    @Test
    void pollNeedsExactCtrlRisingEdgeAndNoScreen() throws Exception {
        assumeTrue(X, "no X display for real key presses");
        DepartedKeys.set("wave", GLFW.GLFW_KEY_4, true);
        SERVER.commands.clear();
        // Pressing 4 before Ctrl, pressing Ctrl+L, and pressing Ctrl+4 while class_429 is open
        // must all send nothing. Two clean Ctrl+4 presses afterwards send wave twice.
        xdo("keydown", "4");
        xdo("keydown", "ctrl");
        xdo("keyup", "ctrl+4");
        xdo("keydown", "ctrl+l");
        xdo("keyup", "ctrl+l");
        mc.method_1507(new class_429(null, mc.field_1690));
        xdo("keydown", "ctrl+4");
        xdo("keyup", "ctrl+4");
        mc.method_1507(null);
        assertEquals(List.of(), SERVER.commands);
        for (int i = 0; i < 2; i++) {
            xdo("keydown", "ctrl+4");
            xdo("keyup", "ctrl+4");
        }
        assertEquals(List.of("wave", "wave"), SERVER.commands);
    }

    @Test
    void savedBareMapKeyLoadsAsL() throws Exception {
        Path file = CONFIG.resolve("departed-keys.json");
        // Key 77 with ctrl loads as Ctrl + M, but the same key without ctrl is replaced by L on
        // load.
        Files.writeString(file, "{\"map\":{\"key\":77,\"ctrl\":true}}");
        DepartedKeys.load();
        assertEquals("Ctrl + M", DepartedKeys.displayName("map"));
        Files.writeString(file, "{\"map\":{\"key\":77,\"ctrl\":false}}");
        DepartedKeys.load();
        assertEquals("L", DepartedKeys.displayName("map"));
    }

    @Test
    void advancementsKeyUnboundOnce() throws Exception {
        // field_1844 starts unbound and nothing holds key 76 (GLFW_KEY_L). After it is bound to 76
        // and the key map is rebuilt with class_304.method_1426, it keeps that key, so the
        // unbinding is not applied a second time.
        assertTrue(mc.field_1690.field_1844.isUnbound());
        assertNull(class_304.byKey(76));
        mc.field_1690.field_1844.method_1422(class_3675.class_307.field_1668.method_1447(76));
        class_304.method_1426();
        ticks(1);
        assertSame(mc.field_1690.field_1844, class_304.byKey(76));
    }

    @Test
    void panoramaOnF8() throws Exception {
        assumeTrue(X, "no X display for real key presses");
        class_746 p = mc.field_1724;
        // Four orientation values are set before the capture and must read back unchanged
        // afterwards.
        p.method_36456(30f);
        p.method_36457(10f);
        p.field_5982 = 25f;
        p.field_6004 = 5f;
        int chat = mc.field_1705.chat.size();
        xdo("keydown", "F8");
        xdo("keyup", "F8");
        assertEquals(List.of("[Departed] Capturing panorama - the game will freeze for ~6 seconds...",
                        "[Departed] Panorama captured (settled) to departed-panorama",
                        "[Departed] Files: config/departed-panorama/screenshots"),
                mc.field_1705.chat.subList(chat, mc.field_1705.chat.size()).stream().map(class_2561::getString).toList());
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            // Six images are written, each 4096 / 4 = 1024 pixels wide, and their six top-left
            // pixels must all be different colours.
            var img = ImageIO.read(CONFIG.resolve("departed-panorama/screenshots/panorama_" + i + ".png").toFile());
            assertEquals(4096 / 4, img.getWidth());
            colours.add(img.getRGB(0, 0));
        }
        assertEquals(6, colours.size());
        assertEquals(List.of(30f, 10f, 25f, 5f), List.of(p.method_36454(), p.method_36455(), p.field_5982, p.field_6004));
        // Window and framebuffer sizes return to 854 × 480, blockOutline is back on, and
        // cameraOverride is cleared.
        assertEquals(List.of(854, 480, 854, 480), List.of(mc.method_22683().method_4489(), mc.method_22683().method_4506(),
                mc.method_1522().field_1482, mc.method_1522().field_1481));
        assertTrue(mc.field_1773.blockOutline);
        assertNull(mc.field_1773.cameraOverride);
        // With class_429 open, F8 adds no chat lines, so the count stays at the three lines from
        // the earlier capture.
        mc.method_1507(new class_429(null, mc.field_1690));
        xdo("keydown", "F8");
        xdo("keyup", "F8");
        mc.method_1507(null);
        assertEquals(chat + 3, mc.field_1705.chat.size());
    }
}
