/*
 * Starts a client whose shaderpacks folder holds four packs containing v1, with the pack the
 * updater later targets selected in iris.properties. select() switches packs by rewriting that
 * file and calling Iris.reload(). The tests check that the whitelist controls which packs Iris
 * loads and lists, how whitelist patterns match, and when a downloaded update to the running pack
 * leads to a reload, a notice and a toast.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.DepartedUpdater;
import dev.departed.cache.update.DownloadProgress;
import dev.departed.cache.update.Rig;
import dev.departed.cache.update.ShaderPolicy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.Iris;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The shader whitelist and the shader reload with Iris installed. */
class IrisCompatTest {
    static final Path DIR = FabricLoader.getInstance().getGameDir(), CONFIG = DIR.resolve("config");
    static final Path WHITELIST = CONFIG.resolve("departed/shader-whitelist.txt");
    static class_310 mc;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(DIR.resolve("shaderpacks"));
        for (String p : List.of("DepartedPhoton.zip", "Evil.zip", "Mine_v2.zip", "mine_v3.zip")) Files.writeString(DIR.resolve("shaderpacks").resolve(p), "v1");
        Files.writeString(CONFIG.resolve("departed/specs.json"), "{\"tuned\":true}");
        Files.writeString(CONFIG.resolve("iris.properties"), "shaderPack=DepartedPhoton.zip\n");
        mc = Main.createClient(new String[] {"--gameDir", DIR.toString()});
    }

    static void select(String pack) throws Exception {
        Files.writeString(CONFIG.resolve("iris.properties"), "shaderPack=" + pack + "\n");
        Iris.reload();
    }

    static void editWhitelist(String text) throws Exception {
        FileTime before = Files.getLastModifiedTime(WHITELIST);
        Files.writeString(WHITELIST, text);
        // Sets the modification time 2 seconds past its previous value, so the edit always reads
        // as newer however quickly it follows the last one.
        Files.setLastModifiedTime(WHITELIST, FileTime.fromMillis(before.toMillis() + 2000));
    }

    @Test
    void irisRefusesAndHidesPacksNotAllowed() throws Exception {
        // Appends Mine_* to the existing whitelist. Evil.zip is then refused, and mine_v3.zip
        // stays hidden because matching is case-sensitive.
        editWhitelist(Files.readString(WHITELIST) + "Mine_*\n");
        select("Evil.zip");
        assertFalse(Iris.isPackInUseQuick());
        assertEquals(List.of("DepartedPhoton.zip", "Mine_v2.zip"), Iris.getShaderpacksDirectoryManager().enumerate());
        select("Mine_v2.zip");
        assertEquals("Mine_v2.zip", Iris.getCurrentPackName());
        select("DepartedPhoton.zip");
        assertEquals("DepartedPhoton.zip", Iris.getCurrentPackName());
    }

    @Test
    void whitelistPatternsAreLiteralAndADeletedFileDropsItsEntries() throws Exception {
        editWhitelist("Pack (1)*.zip\nA*B.zip\n");
        // Brackets, dots and spaces match only themselves, so A*B.zip accepts A.x*B.zip but not
        // ABxzip. A null name is never allowed.
        assertTrue(ShaderPolicy.isAllowed("Pack (1) v2.zip") && ShaderPolicy.isAllowed("A.x*B.zip"));
        assertFalse(ShaderPolicy.isAllowed("Pack 1 v2.zip") || ShaderPolicy.isAllowed("ABxzip") || ShaderPolicy.isAllowed(null));
        // After the file is deleted, the old A*B.zip entry no longer admits AB.zip, and the file
        // is written again starting with its header comment.
        Files.delete(WHITELIST);
        assertFalse(ShaderPolicy.isAllowed("AB.zip"));
        assertTrue(Files.readString(WHITELIST).startsWith("# Departed shader whitelist"));
    }

    @Test
    void downloadedUpdateReloadsTheRunningDepartedPack() throws Exception {
        select("DepartedPhoton.zip");
        int reloads = Iris.reloads, toasts = mc.method_1566().toasts.size();
        byte[] v2 = "v2".getBytes();
        DepartedUpdater.onServerManifest(Rig.json(Map.of("shader",
                Map.of("file", "DepartedPhoton.zip", "url", Rig.url("p.zip", v2), "sha512", Rig.sha512(v2)))), () -> {});
        // Waits up to 250 × 20 ms for the download to finish and set the reload flag.
        for (int i = 0; i < 250 && !DepartedUpdater.shaderReloadPending; i++) Thread.sleep(20);
        // The first tick only shows the notice and the next two leave Iris alone. The fourth tick
        // reloads it once with the new bytes, clears the notice and adds one toast.
        mc.method_1574();
        assertEquals("Applying shader update", DownloadProgress.applying());
        mc.method_1574();
        mc.method_1574();
        assertEquals(reloads, Iris.reloads);
        mc.method_1574();
        assertEquals(reloads + 1, Iris.reloads);
        assertArrayEquals(v2, Iris.packData);
        assertNull(DownloadProgress.applying());
        assertEquals(toasts + 1, mc.method_1566().toasts.size());
        assertEquals("Departed shaders updated", mc.method_1566().toasts.get(toasts).title.getString());
    }

    @Test
    void updateWaitsWhileIrisRunsAnotherPack() throws Exception {
        select("DepartedPhoton.zip");
        editWhitelist("Mine_*\n");
        int toasts = mc.method_1566().toasts.size();
        // Runs twice: once with another pack already running when the flag is seen, and once
        // switching to that pack after the notice appears.
        for (boolean switchDuringNotice : new boolean[] {false, true}) {
            if (!switchDuringNotice) select("Mine_v2.zip");
            DepartedUpdater.shaderReloadPending = true;
            mc.method_1574();
            // The notice appears only if the updated pack is still the running one at that tick.
            assertEquals(switchDuringNotice ? "Applying shader update" : null, DownloadProgress.applying());
            if (switchDuringNotice) select("Mine_v2.zip");
            int reloads = Iris.reloads;
            for (int i = 0; i < 3; i++) mc.method_1574();
            // Either way, three ticks clear the flag and remove the notice without reloading Iris.
            assertFalse(DepartedUpdater.shaderReloadPending);
            assertEquals(reloads, Iris.reloads);
            assertNull(DownloadProgress.applying());
            select("DepartedPhoton.zip");
        }
        // Neither run adds a toast.
        assertEquals(toasts, mc.method_1566().toasts.size());
    }
}
