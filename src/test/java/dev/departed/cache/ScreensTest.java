package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.departed.cache.update.DepartedUpdater;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1043;
import net.minecraft.class_11909;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.DepartedServer;

/** Title screen, logo, loading overlay, server list. */
class ScreensTest {
    static final Path DIR = FabricLoader.getInstance().getGameDir();
    static final Path DAT = DIR.resolve("servers.dat");
    /**
     * Holds servers.dat as it was before the first filtering; the tests below show it is written
     * once and then left alone.
     */
    static final Path BACKUP = DIR.resolve("servers.dat.departed-backup");
    static class_310 mc;

    @BeforeAll
    static void start() {
        new DepartedServer("mc.host.example", "{}", DIR);
        mc = Main.createClient(new String[] {"--gameDir", DIR.toString()});
    }

    static class_442 title() {
        class_442 title = new class_442();
        mc.method_1507(title);
        return title;
    }

    /**
     * Matches the whole label exactly; if no class_4185 has that label, orElseThrow fails the
     * test.
     */
    static class_4185 button(class_437 screen, String label) {
        return (class_4185) screen.method_25396().stream()
                .filter(w -> w instanceof class_4185 b && b.method_25369().getString().equals(label)).findFirst().orElseThrow();
    }

    static void click(class_437 screen, String label) {
        class_4185 b = button(screen, label);
        // Presses one unit right of and below the button's corner, so the point lies inside its
        // bounds.
        screen.method_25402(new class_11909(b.method_46426() + 1, b.method_46427() + 1, 0), false);
    }

    static class_332 render(class_437 screen) {
        class_332 g = new class_332(mc, screen.field_22789, screen.field_22790);
        screen.method_25394(g, 0, 0, 1f);
        return g;
    }

    static List<String> ips(String json) {
        List<String> out = new ArrayList<>();
        // Collects every "ip" value in order; it only matches compact JSON with no spaces around
        // the colon.
        Matcher m = Pattern.compile("\"ip\":\"([^\"]*)\"").matcher(json);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    @Test
    void titleScreen() {
        class_442 title = title();
        class_332 g = render(title);
        assertFalse(g.texts().contains("Also try Terraria!"));
        assertFalse(g.texts().contains("Multiplayer") || g.texts().contains("Minecraft Realms"));
        String version = "Departed " + FabricLoader.getInstance().getModContainer("departed").orElseThrow()
                .getMetadata().getVersion().getFriendlyString();
        // Only texts drawn at x 2 are kept: the game version 20 units above the bottom edge and
        // the mod version 10 above it, so a height of 240 gives y 220 and 230.
        assertEquals(List.of("Minecraft 1.21.11@" + (title.field_22790 - 20), version + "@" + (title.field_22790 - 10)),
                g.draws.stream().filter(d -> d.kind().equals("text") && d.x() == 2).map(d -> d.text() + "@" + d.y()).toList());
        // Clicking a link opens a class_407 that holds the URL; nothing is added to OPENED until
        // "Open" is clicked, and that returns to the same title screen.
        for (String[] link : new String[][] {{"Website", "https://host.example"}, {"Discord", "https://chat.host.example"}}) {
            click(mc.field_1755, link[0]);
            assertEquals(link[1], ((class_407) mc.field_1755).url);
            assertFalse(class_407.OPENED.contains(link[1]));
            click(mc.field_1755, "Open");
            assertSame(title, mc.field_1755);
        }
        assertEquals(List.of("https://host.example", "https://chat.host.example"), class_407.OPENED);
        click(title, "Login");
        assertEquals("mc.host.example", mc.method_1558().field_3761);
        mc.method_76795(null, false);
    }

    @Test
    void loginDisabledWhileBlockedModsLoaded() {
        // The blocked list is restored straight after the screen is built, which shows the Login
        // button's state is fixed when the screen is constructed.
        List<String> before = DepartedUpdater.blockedLoadedMods;
        DepartedUpdater.blockedLoadedMods = List.of("badmod", "worsemod");
        class_442 title = title();
        DepartedUpdater.blockedLoadedMods = before;
        class_4185 login = button(title, "Login");
        assertFalse(login.field_22763);
        // The tooltip joins the blocked names with newlines under a heading line.
        assertEquals("Incompatible mods were disabled - restart the game to play:\nbadmod\nworsemod",
                login.method_51254().message().getString());
        // Clicking the disabled button must leave the title screen in place.
        click(title, "Login");
        assertSame(title, mc.field_1755);
    }

    @Test
    void buttonGeometry() {
        class_442 title = title();
        // Anchor point: x centres a 200-wide button and y is a quarter of the height plus 48.
        // Login sits 24 below it at full width; Website and Discord sit 48 below it, each 98 wide,
        // at x and x + 102 with a 4-unit gap.
        int x = title.field_22789 / 2 - 100, y = title.field_22790 / 4 + 48;
        assertEquals(List.of(x, y + 24, 200, 20, x, y + 48, 98, 20, x + 102, y + 48, 98, 20),
                List.of("Login", "Website", "Discord").stream().map(l -> button(title, l))
                        .flatMap(b -> List.of(b.method_46426(), b.method_46427(), b.method_25368(), b.method_25364()).stream()).toList());
    }

    @Test
    void departedLogo() {
        class_442 title = title();
        List<class_332.Draw> textures = render(title).draws.stream().filter(d -> d.kind().equals("texture")).toList();
        assertEquals(1, textures.size());
        class_332.Draw logo = textures.get(0);
        assertEquals("departedcache:textures/gui/title/departed_logo.png", logo.texture().toString());
        // The logo is 129 by 84 at y 18, with its left edge 64 left of the centre.
        assertEquals(List.of(title.field_22789 / 2 - 64, 18, 129, 84), List.of(logo.x(), logo.y(), logo.w(), logo.h()));
    }

    @Test
    void loadingOverlay() throws Exception {
        mc.method_1523(true);
        // On the first frame the first pixel of the framebuffer is already 0xFF0A0A0C.
        assertEquals(0xFF0A0A0C, mc.method_1522().method_30277().pixels[0]);
        List<Integer> bar = new ArrayList<>();
        for (int frame = 0; frame < 4; frame++) {
            // Four method_1574 calls run only before frame 1; the draw right after the logo is the
            // bar, whose width grows to 2, 10, 22 and 32 over the four frames.
            if (frame == 1) for (int i = 0; i < 4; i++) mc.method_1574();
            mc.method_1523(true);
            List<class_332.Draw> draws = mc.lastFrame.draws;
            int logo = draws.indexOf(draws.stream().filter(d -> "departed:boot_logo".equals(String.valueOf(d.texture()))).findFirst().orElseThrow());
            // On the 427-wide screen the 148 by 96 logo sits at x 213 - 74 = 139 and y 108 - 48 =
            // 60.
            assertEquals(List.of(427 / 2 - 74, 108 - 48, 148, 96), List.of(draws.get(logo).x(), draws.get(logo).y(), draws.get(logo).w(), draws.get(logo).h()));
            bar.add(draws.get(logo + 1).w());
        }
        assertEquals(List.of(2, 10, 22, 32), bar);

        class_2960 freeze = class_2960.method_60655("departed", "freeze_frame");
        mc.method_1507(null);
        // The pixels are filled with a colour before method_1521 and one method_1574 call, then
        // zeroed. The next frame still shows 0xFF336699 through the freeze_frame texture, so that
        // texture was copied before the zeroing.
        Arrays.fill(mc.method_1522().method_30277().pixels, 0xFF336699);
        mc.method_1521();
        mc.method_1574();
        Arrays.fill(mc.method_1522().method_30277().pixels, 0);
        mc.method_1523(true);
        class_332.Draw shown = mc.lastFrame.draws.get(0);
        assertEquals(List.of("departed:freeze_frame", 0, 0, 427, 240), List.of(shown.texture().toString(), shown.x(), shown.y(), shown.w(), shown.h()));
        class_1043 texture = (class_1043) mc.method_1531().registered(freeze);
        assertEquals(0xFF336699, texture.method_4525().method_61940(0, 0));
        // Waits up to six seconds, with 50 ms sleeps between method_1574 and method_1523 calls,
        // for method_18506 to return null; after that the freeze texture must be unregistered and
        // closed.
        long end = System.currentTimeMillis() + 6000;
        while (mc.method_18506() != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            mc.method_1574();
            mc.method_1523(true);
        }
        assertNull(mc.method_18506());
        assertNull(mc.method_1531().registered(freeze));
        assertTrue(texture.closed);
    }

    @Test
    void serverListKeepsDepartedServersOnly() throws Exception {
        Files.deleteIfExists(BACKUP);
        String original = "{\"servers\":[{\"name\":\"A\",\"ip\":\"play.host.example\"},{\"name\":\"B\",\"ip\":\"example.org\"},"
                + "{\"name\":\"C\",\"ip\":\"10.0.0.1\"}]}";
        Files.writeString(DAT, original);
        class_500 screen = new class_500(null);
        mc.method_1507(screen);
        // Of the three addresses, only the one under the trusted host is kept.
        assertEquals(List.of("play.host.example"), ips(Files.readString(DAT)));
        // button() throws if there is no entry labelled "A", so this checks that the kept server
        // is listed on screen.
        button(screen, "A");
        assertEquals(original, Files.readString(BACKUP));
        // Setting a known modification time and then reopening the screen shows that a list which
        // is already filtered is not rewritten.
        Files.setLastModifiedTime(DAT, FileTime.fromMillis(1000));
        mc.method_1507(new class_500(null));
        assertEquals(FileTime.fromMillis(1000), Files.getLastModifiedTime(DAT));
        // Opening the screen with an empty list leaves exactly one entry, the trusted host.
        Files.writeString(DAT, "{\"servers\":[]}");
        mc.method_1507(screen = new class_500(null));
        assertEquals("mc.host.example", screen.servers.method_2982(0).field_3761);
        assertEquals(1, screen.servers.method_2984());
    }

    @Test
    void hostMatchingAndBackupOnce() throws Exception {
        Files.deleteIfExists(BACKUP);
        // Kept: the host in mixed case with spaces and a port, the host with a trailing dot, and a
        // hidden subdomain. Dropped: a name that merely ends in the same letters, the host as a
        // prefix of another domain, a loopback address, and a hidden untrusted host.
        String first = """
                {"servers":[{"name":"a","ip":" MC.Host.Example:25565 "},{"name":"b","ip":"host.example."},
                {"name":"c","ip":"otherhost.example"},{"name":"d","ip":"host.example.evil.org"},{"name":"e","ip":"::1"},
                {"name":"f","ip":"hub.host.example","hidden":true},{"name":"g","ip":"evil.org","hidden":true}]}""";
        Files.writeString(DAT, first);
        new class_641(mc).method_2981();
        assertEquals(List.of(" MC.Host.Example:25565 ", "host.example.", "hub.host.example"), ips(Files.readString(DAT)));
        Files.writeString(DAT, "{\"servers\":[{\"name\":\"x\",\"ip\":\"evil.org\"}]}");
        // After this second load only the default host remains, yet BACKUP still holds the first
        // content, so the backup is not overwritten while it exists.
        new class_641(mc).method_2981();
        assertEquals(List.of("mc.host.example"), ips(Files.readString(DAT)));
        assertEquals(first, Files.readString(BACKUP));
    }
}
