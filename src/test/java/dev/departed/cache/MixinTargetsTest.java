/*
 * Reads the mixin config resource through the context class loader and takes each client mixin
 * outside the compat package. It pulls that mixin's @Mixin targets out of the raw class bytes with
 * ASM, then forces each target to load and initialise through the same loader. A target that fails
 * to load, or that a different loader defines, fails the test. The count of checked targets must
 * reach at least 13, so an emptied or misread config cannot pass with nothing checked.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.Mixin;

class MixinTargetsTest {
    /** Every mixin's target loads through the launcher with the mixin applied (require = 1 fails the load). */
    @Test
    void everyMixinTargetLoadsWithItsMixinApplied() throws Exception {
        // Resources and classes are both looked up through this loader, and it is also the loader
        // each target must be defined by.
        ClassLoader knot = Thread.currentThread().getContextClassLoader();
        JsonObject config;
        try (var in = new InputStreamReader(knot.getResourceAsStream("departed.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        int checked = 0;
        for (var entry : config.getAsJsonArray("client")) {
            // Config entries are relative to the config's "package" value, so package "a.b" with
            // entry "C" gives "a.b.C".
            String mixin = config.get("package").getAsString() + "." + entry.getAsString();
            if (mixin.contains(".compat.")) continue; // Iris targets: checked where Iris is on the class path
            byte[] bytes = knot.getResourceAsStream(mixin.replace('.', '/') + ".class").readAllBytes();
            for (String target : targets(bytes)) {
                // Passing true runs static initialisers, so the class is fully loaded with its
                // mixins applied; the mixin name is the failure message.
                Class<?> c = assertDoesNotThrow(() -> Class.forName(target.replace('/', '.'), true, knot), mixin);
                assertTrue(c.getClassLoader() == knot, target + " is defined by the launcher");
                checked++;
            }
        }
        assertTrue(checked >= 13, "checked " + checked);
    }

    /** The @Mixin targets read from the class file (mixin classes cannot be loaded directly). */
    private static java.util.List<String> targets(byte[] bytes) {
        var node = new org.objectweb.asm.tree.ClassNode();
        new org.objectweb.asm.ClassReader(bytes).accept(node, 0);
        java.util.List<String> out = new java.util.ArrayList<>();
        // The @Mixin annotation is read from the invisible (class-retention) list; a class with no
        // such list yields no targets.
        var annotations = node.invisibleAnnotations != null ? node.invisibleAnnotations : java.util.List.<org.objectweb.asm.tree.AnnotationNode>of();
        for (var a : annotations) {
            if (!a.desc.equals(org.objectweb.asm.Type.getDescriptor(Mixin.class))) continue;
            // ASM stores annotation values as a flat list of name, value, name, value, so the
            // pairs are read two at a time.
            for (int i = 0; i < a.values.size(); i += 2) {
                Object v = a.values.get(i + 1);
                // "value" holds ASM Type objects, which become dotted class names; "targets" holds
                // plain strings, which the caller turns from slashes into dots before loading.
                if (a.values.get(i).equals("value")) for (Object t : (java.util.List<?>) v) out.add(((org.objectweb.asm.Type) t).getClassName());
                if (a.values.get(i).equals("targets")) for (Object t : (java.util.List<?>) v) out.add((String) t);
            }
        }
        return out;
    }
}
