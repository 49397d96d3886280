/*
 * Runs the pre-launch sync through Rig.preLaunch with hand-built manifests. It then inspects the
 * mods folder, installed.json, iris.properties and the static lists that PackInstaller fills. Each
 * sync waits on PackInstaller.finished, so every assertion reads a completed run. syncRules syncs
 * three times against the same folder and relies on the files and state left by the earlier runs.
 */
package dev.departed.cache.update;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;

import org.junit.jupiter.api.Test;

/** The pre-launch update from the cached manifest, and the sync rules it rests on. */
class PreLaunchTest {
    static final Path MODS = Rig.dir().resolve("mods"), STATE = Rig.dir().resolve("config/departed/installed.json");

    static void sync(Object manifest) throws Exception {
        Rig.preLaunch(manifest);
        // Polls up to 200 times, 25 ms apart (five seconds), before the assertion fails.
        for (int i = 0; i < 200 && !PackInstaller.finished; i++) Thread.sleep(25);
        assertTrue(PackInstaller.finished);
    }

    static boolean exists(String... names) {
        return Arrays.stream(names).anyMatch(n -> Files.exists(MODS.resolve(n)));
    }

    @Test
    void preLaunchAppliesTheCachedManifest() throws Exception {
        byte[] good = {1, 2, 3}, shader = {4, 5};
        Path iris = Files.createDirectories(Rig.dir().resolve("config")).resolve("iris.properties");
        Files.writeString(iris, "shaderPack=Other.zip\n");
        // bad's URL serves good's bytes, but its expected hash is the shader's, so the hash check
        // fails. gated requires a loader of 9.0 or newer.
        sync(Map.of("shader", Map.of("file", "DepartedPhoton.zip", "url", Rig.url("s.zip", shader), "sha512", Rig.sha512(shader)),
                "mods", List.of(Rig.mod("good", good), Rig.mod("bad", Rig.url("bad.jar", good), Rig.sha512(shader)), Rig.mod("gated", good, ">=9.0")),
                "shaderWhitelist", List.of("Complementary*")));
        assertArrayEquals(good, Files.readAllBytes(MODS.resolve("good.jar")));
        assertArrayEquals(shader, Files.readAllBytes(Rig.dir().resolve("shaderpacks/DepartedPhoton.zip")));
        assertEquals(List.of("bad"), PackInstaller.failed);
        assertEquals(List.of("gated (needs Fabric Loader >=9.0)"), PackInstaller.needsNewerLoader);
        // The failed download, its .part file and the gated mod must all be absent from the mods
        // folder.
        assertFalse(exists("bad.jar", "bad.jar.part", "gated.jar"));
        assertTrue(Files.readString(iris).contains("shaderPack=DepartedPhoton.zip"));
        // Complementary* matches by prefix, and a pack outside the whitelist is refused.
        assertTrue(ShaderPolicy.isAllowed("ComplementaryReimagined.zip") && !ShaderPolicy.isAllowed("Other.zip"));
    }

    @Test
    void syncRules() throws Exception {
        byte[] a = {7}, b = {8};
        Files.write(Files.createDirectories(MODS).resolve("b.jar"), b); // already there with the right bytes: nothing fetched
        Map<String, Object> keep = Rig.mod("b", Rig.url("missing.jar", b), Rig.sha512(b));
        // either installs through its second range, and odd's unparsable range does not block it.
        // up's ../ path and the .zip file are refused without adding a failure entry.
        sync(Map.of("mods", List.of(Rig.mod("a", a), keep, Rig.mod("either", a, ">=9.0", "0.17.x"), Rig.mod("odd", a, "not a range!"),
                Map.of("id", "up", "version", "1", "file", "../up.jar", "url", Rig.url("up.jar", a), "sha512", Rig.sha512(a)),
                Map.of("id", "zip", "version", "1", "file", "zip.zip", "url", Rig.url("zip.zip", a), "sha512", Rig.sha512(a)))));
        assertTrue(PackInstaller.failed.isEmpty() && PackInstaller.needsNewerLoader.isEmpty());
        assertTrue(exists("either.jar") && exists("odd.jar"));
        assertFalse(Files.exists(Rig.dir().resolve("up.jar")) || exists("zip.zip") || Files.readString(STATE).matches("(?s).*(up|zip).*"));

        // Dropping a, either and odd from the manifest reports them as removed but leaves a.jar on
        // disk; only a later sync, after the jar is gone, drops its state entry.
        sync(Map.of("mods", List.of(keep)));
        assertTrue(PackInstaller.changed.containsAll(List.of("Removed a", "Removed either", "Removed odd")));
        assertTrue(exists("a.jar"), "a removed mod is deleted at exit, not while it may be running");
        Files.delete(MODS.resolve("a.jar"));
        sync(Map.of("mods", List.of(keep)));
        assertFalse(Files.readString(STATE).contains("\"a\""), "its entry goes once the jar is gone");
    }
}
