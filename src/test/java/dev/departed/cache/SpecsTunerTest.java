/*
 * Tests SpecsTuner's hardware tier in two ways. The first is a full client launch with a forced
 * renderer name and an enabled shader pack. The second calls the private isWeak check by
 * reflection on a Saved instance. The launch test waits for specs.json and then checks the lowered
 * options, the disabled pack, the toast and the saved tier. It then clears the private checked
 * flag to act as a second launch, which must keep the player's own edits.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.Rig;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.Iris;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_4066;
import net.minecraft.class_5365;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The hardware tier, with Iris installed. */
class SpecsTunerTest {
    /**
     * Both paths come from the loader's game directory, so every file the tests write lands in the
     * test game's folder.
     */
    static final Path DIR = FabricLoader.getInstance().getGameDir(), SPECS = DIR.resolve("config/departed/specs.json");

    @Test
    void lowEndFirstLaunchTurnsSettingsDownOnce() throws Exception {
        // The departed.renderer property stands in for the renderer string, and the value is one
        // of the names tierRules expects to be weak.
        System.setProperty("departed.renderer", "llvmpipe (LLVM 15.0.6, 256 bits)");
        Files.createDirectories(DIR.resolve("shaderpacks"));
        Files.writeString(DIR.resolve("shaderpacks/DepartedPhoton.zip"), "pack");
        // Shaders are switched on with the pack written just above, so the launch starts with a
        // pack in use and the test can see it turned off.
        Files.writeString(DIR.resolve("config/iris.properties"), "enableShaders=true\nshaderPack=DepartedPhoton.zip\n");
        class_310 mc = Main.createClient(new String[] {"--gameDir", DIR.toString()});
        assertTrue(Iris.isPackInUseQuick());
        // Goes through Rig.until with the client until specs.json exists, and the checks below
        // assume tuning is complete at that point.
        Rig.until(mc, () -> Files.exists(SPECS));
        class_315 o = mc.field_1690;
        assertEquals(class_5365.field_25427, o.method_75329().method_41753());
        assertEquals(8, o.method_42503().method_41753());
        assertEquals(6, o.method_42510().method_41753());
        assertEquals(class_4066.field_18198, o.method_42475().method_41753());
        assertFalse(o.method_42435().method_41753());
        assertEquals(1, o.method_41805().method_41753());
        // The lowered render distance must also be written to options.txt, not only held in
        // memory.
        assertTrue(Files.readString(DIR.resolve("options.txt")).contains("renderDistance=8"));
        assertFalse(Iris.isPackInUseQuick());
        assertTrue(Files.readString(DIR.resolve("config/iris.properties")).contains("enableShaders=false"));
        assertEquals("Low-end PC detected", mc.method_1566().toasts.get(0).title.getString());
        assertTrue(mc.method_1566().toasts.get(0).description.getString().startsWith("Shaders, textures"));
        assertTrue(Files.readString(SPECS).contains("\"tier\": \"low\""));
        assertEquals("low", SpecsTuner.tier());

        // the next launch: the player's own settings stay
        o.method_42503().method_41748(12);
        // Render distance was just set to 12, a value the tuner lowers. Clearing the private
        // static flag then makes the next method_1574 call run the check again, and the test
        // asserts that the call sets the flag back.
        Field checked = SpecsTuner.class.getDeclaredField("checked");
        checked.setAccessible(true);
        checked.set(null, false);
        mc.method_1574();
        assertTrue((boolean) checked.get(null));
        // The 12 survives and no second toast appears, so the settings were lowered only on the
        // first launch.
        assertEquals(12, o.method_42503().method_41753());
        assertEquals(1, mc.method_1566().toasts.size());
    }

    /**
     * Builds a Saved through its private no-argument constructor, sets ramGb, cores, heapGb and
     * gpu from the boxed arguments in that order, and invokes the private static isWeak on it.
     */
    static boolean weak(double ram, int cores, double heap, String gpu) throws Exception {
        Class<?> saved = Class.forName(SpecsTuner.class.getName() + "$Saved");
        var ctor = saved.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object s = ctor.newInstance();
        Object[] values = {ram, cores, heap, gpu};
        String[] names = {"ramGb", "cores", "heapGb", "gpu"};
        for (int i = 0; i < 4; i++) {
            Field f = saved.getDeclaredField(names[i]);
            f.setAccessible(true);
            f.set(s, values[i]);
        }
        Method m = SpecsTuner.class.getDeclaredMethod("isWeak", saved);
        m.setAccessible(true);
        return (boolean) m.invoke(null, s);
    }

    @Test
    void tierRules() throws Exception {
        String gpu = "NVIDIA GeForce RTX 3060/PCIe/SSE2";
        // 7.5 GB RAM, 5 cores and a 2.8 GB heap is the lowest passing case. 7.4 GB, 4 cores or a
        // 2.7 GB heap each make the machine weak on their own, while a RAM of 0 does not.
        assertFalse(weak(7.5, 5, 2.8, gpu));
        assertFalse(weak(0, 5, 2.8, gpu));
        assertTrue(weak(7.4, 5, 2.8, gpu));
        assertTrue(weak(16, 4, 2.8, gpu));
        assertTrue(weak(16, 5, 2.7, gpu));
        // RAM, cores and heap are all ample here, so each of these renderer names is enough by
        // itself to make the machine weak.
        for (String g : new String[] {"llvmpipe (LLVM 15.0.6, 256 bits)", "Google SwiftShader", "Microsoft Basic Render Driver",
                "Mesa Intel(R) UHD Graphics 620 (KBL GT2)", "AMD Radeon(TM) Graphics", "AMD Radeon Vega 8 Graphics", "Mali-G78",
                "Adreno (TM) 650", "PowerVR Rogue GE8320"}) assertTrue(weak(16, 8, 4, g), g);
        // These names, including an unrecognised string, are not weak even though some share a
        // brand word with the weak list.
        for (String g : new String[] {"Intel(R) Arc(TM) A770 Graphics", "AMD Radeon RX 6800 XT", "AMD Radeon RX Vega 64", "unknown"})
            assertFalse(weak(16, 8, 4, g), g);
    }
}
