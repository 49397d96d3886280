/*
 * Drives a running client against the test server. bar() builds messages whose root style carries
 * dch:bar, receive() delivers them, tabs() opens the chat screen and collects the labels drawn at
 * y 202, and click() sends mouse presses back through the open screen. join() shares one game,
 * server and login across all tests, and it empties the server's chat log so each test sees only
 * what it sent itself.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.Rig;

import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_442;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.junit.jupiter.api.Test;

import standin.server.DepartedServer;

/** The server's tab bar message becomes a clickable bar above the chat input. */
class ChatTabsTest {
    static DepartedServer server;
    static class_310 mc;

    /** Starts the game once and logs in to the Departed server whenever it is not in a world. */
    static void join() throws Exception {
        if (mc == null) {
            server = new DepartedServer("mc.host.example", "{}", Rig.dir());
            mc = Rig.game();
        }
        // Logs in again only when no world is loaded, for example after
        // tabBarRunsThroughChatAndChatScreen has switched to a class_442 screen.
        if (mc.field_1687 == null) {
            mc.method_1507(new class_442());
            Rig.press(mc, "Login");
            Rig.until(mc, () -> mc.field_1687 != null);
        }
        server.chat.clear();
    }

    static class_5250 seg(String text, Integer rgb) {
        class_5250 t = class_2561.method_43470(text);
        return rgb == null ? t : t.method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rgb)));
    }

    static class_5250 bar(class_2561... parts) {
        // The root is an empty text whose style carries dch:bar, and every part is appended as a
        // child, so only the root carries the marker.
        class_5250 m = class_2561.method_43473().method_10862(class_2583.field_24360.method_10975("dch:bar"));
        for (class_2561 p : parts) m.method_10852(p);
        return m;
    }

    static void receive(class_2561 message) {
        server.sendMessage(message, false);
        // One method_1574 call follows, so the client has processed the message before the caller
        // checks chat or tabs.
        mc.method_1574();
    }

    /** Opens the chat screen with this input and returns the bar's labels (text drawn in the band y 200..212). */
    static List<class_332.Draw> tabs(String input, int mouseX, int mouseY) {
        mc.method_1507(new class_408(input));
        mc.method_22683().mouseX = mouseX;
        mc.method_22683().mouseY = mouseY;
        mc.method_1523(true);
        return mc.lastFrame.draws.stream().filter(d -> d.kind().equals("text") && d.y() == 202).toList();
    }

    static List<String> labels(List<class_332.Draw> tabs) {
        return tabs.stream().map(class_332.Draw::text).toList();
    }

    static boolean click(double x, double y) {
        return mc.field_1755.method_25402(new class_11909(x, y, 0), false);
    }

    @Test
    void tabBarRunsThroughChatAndChatScreen() throws Exception {
        join();
        // The bar message must not enter the chat history, and the trailing ' | more' segment
        // yields no label.
        int shown = mc.field_1705.chat.size();
        receive(bar(seg(">", null), seg("ALL", null), seg("PARTY", 0x464646), seg("GUILD", null), seg(" | more", null)));
        assertEquals(shown, mc.field_1705.chat.size());
        List<class_332.Draw> t = tabs("", 0, 0);
        assertEquals(List.of(">", "ALL", "PARTY", "GUILD"), labels(t));
        // The '>' marker sits 7 pixels left of the label after it. PARTY's 0x464646 is drawn with
        // full alpha as 0xFF464646.
        assertEquals(t.get(1).x() - 7, t.get(0).x());
        assertEquals(0xFF464646, t.get(2).color());
        // x 250 falls in the GUILD cell, which sends '#'. x 150 falls in PARTY, coloured 0x464646,
        // which only shows an action-bar notice and sends nothing, so the log still holds one
        // entry.
        assertTrue(click(250, 205));
        assertEquals(List.of("#"), server.chat);
        assertTrue(click(150, 205));
        assertEquals("Join a party to use party chat.", mc.field_1705.actionBar.getString());
        assertEquals(1, server.chat.size());

        // Input starting with '/' hides the bar and disables its clicks. A later bar with no known
        // labels keeps the previous four.
        assertTrue(tabs("/", 0, 0).isEmpty());
        assertFalse(click(250, 205));
        receive(bar(seg("no labels", null)));
        assertEquals(4, tabs("", 0, 0).size());
        receive(seg("hello", null));
        assertEquals("hello", mc.field_1705.chat.get(mc.field_1705.chat.size() - 1).getString());

        // After method_76795 swaps in a class_442 screen, reopening chat draws no tabs, so the
        // stored bar does not survive that call.
        mc.method_76795(new class_442(), false);
        assertTrue(tabs("", 0, 0).isEmpty());
    }

    @Test
    void parsing() throws Exception {
        join();
        receive(bar(seg("ALL", null)));
        int shown = mc.field_1705.chat.size();
        // A bar nested as a child of an ordinary message is shown as chat and leaves the tab list
        // unchanged.
        receive(seg("only the root marks the bar: ", null).method_10852(bar(seg("GUILD", null))));
        assertEquals(shown + 1, mc.field_1705.chat.size());
        assertEquals(List.of("ALL"), labels(tabs("", 0, 0)));

        // Lowercase 'all' and the unknown 'x' are dropped, and ' PARTY ' is shown trimmed. Only
        // the exact colour 0x464646 locks a tab: PARTY at 0x464647 sends '@', while GUILD shows
        // the notice.
        receive(bar(seg("all", null), seg(">", null), seg("x", null), seg(" PARTY ", 0x464647), seg("GUILD", 0x464646)));
        List<class_332.Draw> t = tabs("", 0, 0);
        assertEquals(List.of(">", "PARTY", "GUILD"), labels(t));
        assertEquals(0xFF464647, t.get(1).color());
        assertTrue(click(50, 205));
        assertTrue(click(200, 205));
        assertEquals(List.of("@"), server.chat);
        assertEquals("Join a guild to use guild chat.", mc.field_1705.actionBar.getString());
    }

    @Test
    void hitTestBandCellsHoverAndWidth() throws Exception {
        join();
        receive(bar(seg("ALL", null), seg("PARTY", 0x464646), seg("GUILD", null)));
        tabs("", 0, 0);
        // The band covers y 200 to 211 and the bar ends before x 332. With three tabs the cells
        // start at x 110 and 221, so 109 hits ALL ('!'), 221 hits GUILD ('#'), and 110 hits the
        // locked PARTY, which sends nothing.
        for (double[] p : new double[][] {{50, 199}, {50, 212}, {332, 205}}) assertFalse(click(p[0], p[1]));
        assertTrue(click(109, 200));
        assertTrue(click(221, 211));
        assertTrue(click(110, 205));
        assertEquals(List.of("!", "#"), server.chat);

        // Hovering the locked PARTY keeps its colour and draws no 0x30ffffff highlight. Hovering
        // GUILD turns its label white and highlights its whole cell, x 221 with width 111.
        assertEquals(0xFF464646, tabs("", 150, 205).get(1).color());
        assertTrue(mc.lastFrame.draws.stream().noneMatch(d -> d.color() == 0x30ffffff));
        assertEquals(0xFFFFFFFF, tabs("", 250, 211).get(2).color());
        assertTrue(mc.lastFrame.draws.stream().anyMatch(d -> d.color() == 0x30ffffff && d.x() == 221 && d.w() == 111));

        // With the option at 0.5 the bar narrows: x 191 is still inside the last cell and 192 is
        // outside. The option goes back to 1.0 for the other tests.
        mc.field_1690.method_42556().method_41748(0.5);
        tabs("", 0, 0);
        assertTrue(click(191, 205));
        assertFalse(click(192, 205));
        assertEquals(List.of("!", "#", "#"), server.chat);
        mc.field_1690.method_42556().method_41748(1.0);
    }
}
