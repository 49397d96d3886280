/*
 * Queues three mods before launch: one that waits on Rig.GATE, one whose expected hash is taken
 * from empty bytes and so cannot match, and one that requires Fabric Loader 9.0 or newer. Before
 * the gate opens, the screen shows progress as "(1/2)" and "Restart Now" is disabled. Afterwards
 * it lists the change, the loader requirement, the failed download and a countdown, and "Later"
 * returns to class_442.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.Rig;

import java.util.*;

import net.minecraft.*;

import org.junit.jupiter.api.Test;

/** The pack install screen while downloading and once finished. */
class PackInstallScreenTest {
    @Test
    void progressThenResultsAndCountdown() throws Exception {
        byte[] a = {3};
        Rig.preLaunch(Map.of("mods", List.of(Rig.mod("slow-a", a), Rig.mod("b", Rig.url("b.jar", a), Rig.sha512(new byte[0])),
                Rig.mod("gated", a, ">=9.0"))));
        class_310 mc = Rig.game();
        mc.method_22683().method_35643(1080); // a window tall enough for every line
        mc.method_1507(mc.field_1755);
        assertInstanceOf(PackInstallScreen.class, mc.field_1755);
        assertTrue(Rig.texts(mc).containsAll(List.of("Downloading slow-a (1/2)", "Downloading slow-a  0%")));
        assertFalse(Rig.button(mc, "Restart Now").field_22763);
        Rig.GATE.countDown();
        // "Restart Now" becomes enabled only after the gate is released and the results are in.
        Rig.until(mc, () -> Rig.button(mc, "Restart Now").field_22763);
        assertTrue(Rig.texts(mc).containsAll(List.of("Changes:", "slow-a 1.0", "Your Fabric Loader (0.17.3) is too old for:",
                "gated (needs Fabric Loader >=9.0)", "Couldn't download: b", "Restarting in 5...")));
        Rig.press(mc, "Later");
        assertInstanceOf(class_442.class, mc.field_1755);
    }
}
