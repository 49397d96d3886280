package net.minecraft;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Stand-in for Minecraft's TextureManager: textures registered by id, others loaded from resources. */
public class class_1060 {
    /** The placeholder drawn for missing art: a blank texture. */
    public static final class_2960 MISSING = class_2960.method_60655("minecraft", "missingno");
    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    /** registerTexture */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** registerTexture for a reloadable texture: its contents are loaded now. */
    public void method_65876(class_2960 id, class_10537 texture) {
        try {
            texture.reload(class_310.method_1551().method_1478());
        } catch (Exception e) {
            class_310.LOGGER.warn("Failed to load texture {}", id, e);
        }
        method_4616(id, texture);
    }

    /** destroyTexture */
    public void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) old.close();
    }

    /** getTexture: a registered one, else loaded from the resources (blank when missing). */
    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, key -> {
            Optional<class_3298> res = class_310.method_1551().method_1478().method_14486(key);
            if (res.isPresent()) {
                try (InputStream in = res.get().method_14482()) {
                    return new class_1043(key::toString, class_1011.method_4309(in));
                } catch (Exception e) {
                    class_310.LOGGER.warn("Failed to load texture {}", key, e);
                }
            }
            return new class_1043(MISSING::toString, new class_1011(16, 16, false));
        });
    }

    /** The texture registered under {@code id}, or null (nothing is loaded). */
    public class_1044 registered(class_2960 id) { return textures.get(id); }
}
