/*
 * Starts a client with the renderer property forced and no mod with id "iris" loaded. It waits for
 * the specs file, then checks the exact iris.properties text that was seeded and the first toast.
 * It then sets the pending shader reload flag and makes one method_1574 call, which must clear the
 * flag without leaving any download being applied.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.DepartedUpdater;
import dev.departed.cache.update.DownloadProgress;
import dev.departed.cache.update.Rig;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The shader reload and the hardware tier when Iris is not installed (run by the no-iris Surefire execution). */
class NoIrisTest {
    @Test
    void withoutIrisTheTierSeedsIrisPropertiesAndReloadsNothing() throws Exception {
        // This is set before createClient so that anything reading the property during startup
        // already sees it.
        System.setProperty("departed.renderer", "llvmpipe");
        Path dir = FabricLoader.getInstance().getGameDir();
        class_310 mc = Main.createClient(new String[] {"--gameDir", dir.toString()});
        assertFalse(FabricLoader.getInstance().isModLoaded("iris"));
        // The appearance of specs.json is the point after which the properties file and the toast
        // are expected to exist.
        Rig.until(mc, () -> Files.exists(dir.resolve("config/departed/specs.json")));
        assertEquals("#Iris configuration - Departed defaults\nenableShaders=false\nshaderPack=DepartedPhoton.zip\n",
                Files.readString(dir.resolve("config/iris.properties")));
        assertEquals("Some video settings were turned down for smoother play.", mc.method_1566().toasts.get(0).description.getString());

        DepartedUpdater.shaderReloadPending = true;
        mc.method_1574();
        assertFalse(DepartedUpdater.shaderReloadPending);
        assertNull(DownloadProgress.applying());
    }
}
