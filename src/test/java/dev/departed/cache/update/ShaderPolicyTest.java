/*
 * Checks that ShaderPolicy allows the shader file named by the manifest and names matching the
 * manifest's whitelist patterns, and that it creates a missing whitelist file with its header. It
 * then rewrites the file and checks the new entries are used: comment and blank lines are skipped,
 * entries are trimmed, and a pattern must match the whole name case-sensitively.
 */
package dev.departed.cache.update;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class ShaderPolicyTest {
    @Test
    void managedAndPlayerEntriesAreAllowedAndTheFileIsReReadWhenItChanges() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("departed/shader-whitelist.txt");
        ClientManifest m = new ClientManifest();
        m.shader = new ClientManifest.Download();
        m.shader.file = "DepartedPhoton.zip";
        m.shaderWhitelist = List.of("Approved_*.zip");
        // The file is removed first so that update has to create it.
        Files.deleteIfExists(file);
        ShaderPolicy.update(m, file);

        assertTrue(ShaderPolicy.isAllowed("DepartedPhoton.zip"));
        assertTrue(ShaderPolicy.isAllowed("Approved_v2.zip"));
        assertFalse(ShaderPolicy.isAllowed("Other.zip"));
        assertTrue(Files.readString(file).startsWith("# Departed shader whitelist"), "a missing file is created with its header");

        Files.writeString(file, "# a comment\n\n   Complementary*  \n  # Other.zip\nExact.zip\n");
        // Dated 5 s ahead so the rewrite counts as a change even if both writes land in the same
        // timestamp tick.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 5000));
        assertTrue(ShaderPolicy.isAllowed("ComplementaryReimagined_r5.4.zip"));
        assertTrue(ShaderPolicy.isAllowed("Exact.zip"));
        assertFalse(ShaderPolicy.isAllowed("Other.zip"), "commented lines are not entries");
        assertFalse(ShaderPolicy.isAllowed("exact.zip"), "names match case-sensitively");
        assertFalse(ShaderPolicy.isAllowed("Approved_v2.zip.bak"), "a pattern matches the whole name");
    }
}
