/*
 * Logs a client in once and registers one map state under id 7, then puts a map stack pointing at
 * it in the off hand. draw() paints that map, minimap() renders a frame and finds the draw that
 * uses the minimap texture, and px() reads the uploaded texture. The tests cover which bottom-row
 * bytes select a mode, each mode's placement and texture, rim colouring, reuploads, and the
 * download overlay fed by a local HTTP server.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import dev.departed.cache.update.DepartedUpdater;
import dev.departed.cache.update.DownloadProgress;
import dev.departed.cache.update.Rig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_22;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.DepartedServer;

/** The off-hand minimap and the download overlay on the HUD. */
class HudTest {
    static final class_2960 MINIMAP = class_2960.method_60655("departed", "minimap_hud");
    /** Colour bytes of the stand-in palette at full brightness. */
    static final int GRASS = 6, WHITE = 14, RED = 18, WATER = 22, STONE = 26, SIG = 30;
    static class_310 mc;
    static final class_22 STATE = new class_22();
    static final class_1799 MAP = new class_1799(class_1802.field_8204);

    @BeforeAll
    static void join() throws Exception {
        new DepartedServer("mc.host.example", "{}", Rig.dir());
        mc = Rig.game();
        Rig.press(mc, "Login");
        Rig.until(mc, () -> mc.field_1687 != null);
        MAP.method_57379(class_9334.MAP_ID, 7);
        mc.field_1687.maps.put(7, STATE);
    }

    /** Holds a map of grass inside a ring of water 8 pixels wide, with the signature strip and this marker. */
    static void draw(int marker) {
        mc.field_1724.offHand = MAP;
        byte[] c = STATE.field_122;
        for (int y = 0; y < 128; y++)
            for (int x = 0; x < 128; x++)
                c[x + y * 128] = (byte) (Math.min(Math.min(x, 127 - x), Math.min(y, 127 - y)) < 8 ? WATER : GRASS);
        int row = 127 * 128;
        // The bottom row ends with six signature bytes, SIG, SIG+4 up to SIG+20 at x 118 to 123.
        // Then come WHITE, the marker, STONE and RED at x 124 to 127, which overwrite the water
        // there.
        for (int i = 0; i < 6; i++) c[row + 118 + i] = (byte) (SIG + 4 * i);
        c[row + 124] = WHITE;
        c[row + 125] = (byte) marker;
        c[row + 126] = STONE;
        c[row + 127] = RED;
    }

    static class_332.Draw minimap() {
        mc.method_1523(true);
        // Returns null when no draw in that frame uses the minimap texture.
        return mc.lastFrame.draws.stream().filter(d -> MINIMAP.equals(d.texture())).findFirst().orElse(null);
    }

    static class_1043 texture() {
        return (class_1043) mc.method_1531().registered(MINIMAP);
    }

    static int px(int x, int y) {
        return texture().method_4525().method_61940(x, y);
    }

    @Test
    void minimapModesFromTheOffHandMap() {
        draw(0);
        class_332.Draw d = minimap();
        // Marker 0 gives a 66×66 draw at (356, 5) from a 256-wide texture, two texels per map
        // cell, so texel (128, 128) is the map's centre.
        assertEquals(List.of(356, 5, 66, 66, 256), List.of(d.x(), d.y(), d.w(), d.h(), d.texW()));
        assertEquals(0xFF89B441, px(128, 128), "grass tinted towards the paper colour");
        assertEquals(0xFF4040FF, px(0, 128), "the rim takes the water ring's colour");
        assertTrue(mc.field_1773.heldItems.maps.isEmpty(), "not drawn as a held map");
        // Redrawing an unchanged map uploads nothing, while changing a single map byte costs
        // exactly one upload.
        int uploads = texture().uploads;
        minimap();
        assertEquals(uploads, texture().uploads);
        STATE.field_122[64 + 64 * 128] = (byte) STONE;
        minimap();
        assertEquals(uploads + 1, texture().uploads);
        assertNotEquals(0xFF89B441, px(128, 128));

        draw(RED);
        d = minimap();
        assertEquals(List.of(356, 5, 66, 66, 256), List.of(d.x(), d.y(), d.w(), d.h(), d.texW()));
        // The RED marker keeps the same draw but clears texels outside a circle, such as the
        // corner.
        assertEquals(0, px(0, 0), "outside the circle");
        assertEquals(0xFF89B441, px(128, 128));

        draw(WATER);
        class_1043 corner = texture();
        d = minimap();
        // The WATER marker switches to a 240×240 draw at (93, 0) from a 128-wide texture. It
        // closes the previous texture object and hides the signature row.
        assertEquals(List.of(93, 0, 240, 240, 128), List.of(d.x(), d.y(), d.w(), d.h(), d.texW()));
        assertTrue(corner.closed);
        assertEquals(0, px(64, 127), "signature row hidden");
        assertEquals(0xFF89B441, px(64, 64));

        // Breaking one signature byte stops the minimap draw, and the map is drawn as a held map
        // again.
        STATE.field_122[127 * 128 + 120] = (byte) GRASS;
        assertNull(minimap());
        assertEquals(List.of(STATE), mc.field_1773.heldItems.maps);
    }

    @Test
    void modeNeedsEveryGuardPixel() {
        // Each pair is a bottom-row x and a wrong value for it; any one such change must turn the
        // minimap off.
        for (int[] change : new int[][] {{124, STONE}, {127, WATER}, {126, 0}, {118, SIG + 1}}) {
            draw(0);
            STATE.field_122[127 * 128 + change[0]] = (byte) change[1];
            assertNull(minimap(), "pixel " + change[0]);
        }
        draw(SIG + 16);
        assertEquals(256, minimap().texW(), "red channel 0x97 counts as red: circle");
    }

    @Test
    void squareRimFadeAndTransparency() {
        draw(0);
        STATE.field_122[64 + 64 * 128] = 0;
        minimap();
        int grass = px(40, 128), water = 0xFF4040FF;
        assertEquals(water, px(15, 128), "under 4 cells: the ring colour");
        int half = px(24, 128);
        for (int s = 0; s < 24; s += 8)
            assertEquals(((grass >> s & 0xFF) + (water >> s & 0xFF)) / 2.0, half >> s & 0xFF, 1, "6 cells: halfway");
        assertEquals(grass, px(32, 128), "8 cells: untouched");
        assertEquals(0, px(128, 128), "a transparent map pixel stays transparent");
    }

    @Test
    void downloadOverlay() throws Exception {
        byte[] data = new byte[1000];
        CountDownLatch gate = new CountDownLatch(1);
        // Binding to port 0 lets the system pick a free port, which is read back when the URL is
        // built.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // Announces 1000 bytes but sends only 250, then blocks on the gate for up to 10
            // seconds, holding the download at exactly 25%.
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data, 0, 250);
            ex.getResponseBody().flush();
            try { gate.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) {}
            ex.getResponseBody().write(data, 250, 750);
            ex.close();
        });
        http.start();
        // Emptying the off hand keeps the minimap out of the frame, so only overlay draws are left
        // to check.
        mc.field_1724.offHand = class_1799.field_8037;
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/pack.zip";
        CompletableFuture<Boolean> done = CompletableFuture.supplyAsync(() ->
                DepartedUpdater.download(url, "SHA-512", sha512(data), Rig.dir().resolve("pack.zip")));
        // Polls up to 200 times, 10 ms apart, for the first quarter to arrive.
        for (int i = 0; i < 200 && DownloadProgress.fraction() < 0.25f; i++) Thread.sleep(10);
        mc.method_1523(true);
        assertEquals(List.of("Downloading pack  25%"), mc.lastFrame.texts());
        assertTrue(mc.lastFrame.draws.stream().anyMatch(d -> d.texture() != null && d.y() == 8 && d.w() == 46 && d.h() == 30));
        // At 25% the red bar is 38 pixels wide, about a quarter of the 150 pixels drawn while
        // applying.
        assertTrue(mc.lastFrame.draws.stream().anyMatch(d -> d.color() == 0xFFB01E1E && d.w() == 38));
        gate.countDown();
        assertTrue(done.get(10, TimeUnit.SECONDS));
        http.stop(0);
        mc.method_1523(true);
        // Once the download returns true for the matching hash, the overlay draws nothing at all.
        assertTrue(mc.lastFrame.draws.isEmpty());

        DownloadProgress.applying("Applying shader update");
        mc.method_1523(true);
        assertEquals(List.of("Applying shader update..."), mc.lastFrame.texts());
        assertTrue(mc.lastFrame.draws.stream().anyMatch(d -> d.color() == 0xFFB01E1E && d.w() == 150));
        // Clearing the notice with null means later frames start with no overlay.
        DownloadProgress.applying(null);
    }

    /**
     * Wraps the checked exception so the helper can be called inside the supplyAsync lambda.
     */
    static String sha512(byte[] data) {
        try {
            return Rig.sha512(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
