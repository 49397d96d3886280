/*
 * Drives the title screen through the incompatible-mods notice and then the pack install notice.
 * The mods notice is held back while PackInstaller.finished is false and appears as a class_410
 * once it becomes true. After "Later" is pressed on the later pack install screen, the same title
 * screen instance must still be in place.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.*;

import java.util.*;

import net.minecraft.*;

import org.junit.jupiter.api.Test;

/** The title screen's notices, each shown once. */
class NoticesTest {
    @Test
    void incompatibleModsThenPackWorkEachShowOnce() throws Exception {
        DepartedUpdater.blockedLoadedMods = List.of("X-Ray (xray)"); // as disableBlockedMods leaves it for a loaded jar
        PackInstaller.finished = false;
        class_310 mc = Rig.game();
        assertInstanceOf(class_442.class, mc.field_1755, "the notice waits for the installer");
        PackInstaller.finished = true;
        Rig.until(mc, () -> mc.field_1755 instanceof class_410);
        assertTrue(Rig.texts(mc).containsAll(List.of("Incompatible mods detected", "X-Ray (xray)", "Restart Now", "Later")));
        Rig.press(mc, "Later");
        class_437 title = mc.field_1755;
        assertInstanceOf(class_442.class, title);

        Rig.preLaunch(Map.of("mods", List.of(Rig.mod("extra", new byte[] {1}))));
        Rig.until(mc, () -> mc.field_1755 instanceof PackInstallScreen && PackInstaller.finished);
        Rig.press(mc, "Later");
        // Five method_1574 calls give either notice a chance to come back; assertSame then shows
        // the title screen was never replaced.
        for (int i = 0; i < 5; i++) mc.method_1574();
        assertSame(title, mc.field_1755);
    }
}
