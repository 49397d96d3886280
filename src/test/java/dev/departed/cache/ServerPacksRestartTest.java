/*
 * Sets up a game directory as a previous session would leave it: two pack files named by hash, a
 * saved packs.json listing both, and the marker under its old name. The game is then started and
 * given 20 method_1574 calls. The saved list must be reapplied from disk, with the environment
 * pack left out because classic mode is on, and the marker must be renamed.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.Rig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** Server pack lists after a restart (the last list comes back from disk) with a legacy classic marker. */
class ServerPacksRestartTest {
    @Test
    void lastListIsReappliedAndLegacyClassicMarkerMigrated() throws Exception {
        // cfg is the config directory, the parent of config/departed; both the old and the new
        // marker names live there.
        Path game = Rig.dir(), cfg = Files.createDirectories(game.resolve("config/departed")).getParent();
        Path packs = Files.createDirectories(game.resolve("resourcepacks"));
        // Each value is 40 hex characters long, like a SHA-1 digest, matching the
        // departed-<sha>.zip file names.
        String env = "e".repeat(40), a = "a".repeat(40);
        for (String sha : List.of(env, a)) Files.write(packs.resolve("departed-" + sha + ".zip"), new byte[1]);
        Files.writeString(cfg.resolve("departed/packs.json"), "{\"packs\":[{\"url\":\"http://127.0.0.1/packs.gameserver.example/environment.zip\",\"sha1\":\""
                + env + "\"},{\"url\":\"http://127.0.0.1/a.zip\",\"sha1\":\"" + a + "\"}]}");
        Files.createFile(cfg.resolve("departedcache-classic.marker"));
        class_310 mc = Rig.game();
        for (int i = 0; i < 20; i++) mc.method_1574();
        // Only the second pack is enabled; the environment.zip entry is dropped because the
        // classic marker is present.
        assertEquals(List.of("vanilla", "file/departed-" + a + ".zip"), List.copyOf(mc.method_1520().method_29210()));
        assertTrue(Files.exists(cfg.resolve("departed-classic.marker")));
        assertFalse(Files.exists(cfg.resolve("departedcache-classic.marker")));
    }
}
