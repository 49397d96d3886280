package net.minecraft;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Minecraft's ResourceManager: a resource comes from the highest enabled pack that
 * has it, else from the game's and the mods' own assets on the class path.
 */
public class class_3300 {
    private final class_3283 packs;
    private volatile List<class_3288> loaded = List.of();
    /** Run at the end of every resource reload, in order. */
    public final List<Runnable> reloadListeners = new CopyOnWriteArrayList<>();

    public class_3300(class_3283 packs) { this.packs = packs; }

    /** getResource */
    public Optional<class_3298> method_14486(class_2960 id) {
        String entry = "assets/" + id.method_12836() + "/" + id.method_12832();
        List<class_3288> stack = new ArrayList<>(loaded);
        for (int i = stack.size() - 1; i >= 0; i--) {
            Path p = stack.get(i).path();
            if (p == null) continue;
            try {
                byte[] bytes = class_3288.read(p, entry);
                if (bytes != null) return Optional.of(new class_3298(() -> new ByteArrayInputStream(bytes)));
            } catch (Exception ignored) {
                // an unreadable pack gives nothing
            }
        }
        URL url = class_3300.class.getClassLoader().getResource(entry);
        return url == null ? Optional.empty() : Optional.of(new class_3298(url::openStream));
    }

    /** Starts reloading from the packs enabled now; the reload finishes as the loading overlay ticks it. */
    public class_4011 reload(class_310 client) {
        List<class_3288> next = List.copyOf(packs.method_14444());
        return new class_4011(() -> {
            loaded = next;
            for (Runnable r : reloadListeners) r.run();
        });
    }
}
