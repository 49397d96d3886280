package dev.departed.cache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Custom keybinds for Departed's in-game commands. Raw GLFW key state is polled at the end of
 * each client tick; the binds are saved to config/departed-keys.json.
 */
public final class DepartedKeys {
    // `map` runs the dmaps fullscreen map command.
    public record BindDef(String id, String label, String command, int defaultKey, boolean defaultCtrl) {}

    /**
     * Order here is the order binds are polled in tick().
     */
    public static final List<BindDef> BINDS = List.of(
            new BindDef("map", "Fullscreen Map", "dmaps fullscreen", GLFW.GLFW_KEY_L, false),
            new BindDef("wave", "Wave", "wave", GLFW.GLFW_KEY_1, true),
            new BindDef("dance", "Dance", "dance", GLFW.GLFW_KEY_2, true),
            new BindDef("taunt", "Taunt", "taunt", GLFW.GLFW_KEY_3, true));

    private record Saved(int key, boolean ctrl) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Holds the defaults overlaid by the saved file. Ids that are not in BINDS may be loaded and
     * saved back but never fire.
     */
    private static final Map<String, Saved> binds = new HashMap<>();
    /* rising-edge tracking: a held key must fire exactly once per press */
    private static final Set<String> wasDown = new HashSet<>();

    private DepartedKeys() {
    }

    public static void load() {
        // Defaults are restored first, so ids missing from the file keep their defaults.
        binds.clear();
        for (BindDef d : BINDS) {
            binds.put(d.id(), new Saved(d.defaultKey(), d.defaultCtrl()));
        }
        Path file = file();
        if (!Files.exists(file)) {
            return;
        }
        try (Reader r = Files.newBufferedReader(file)) {
            Map<String, Saved> loaded = GSON.fromJson(r, new TypeToken<Map<String, Saved>>() {}.getType());
            if (loaded != null) {
                /* a saved `map` bind of bare M is dropped so the current default
                   applies; any other saved bind is kept */
                Saved map = loaded.get("map");
                // Dropping it lets the L default apply, while a Ctrl+M bind is kept.
                if (map != null && map.key() == GLFW.GLFW_KEY_M && !map.ctrl()) {
                    loaded.remove("map");
                }
                binds.putAll(loaded);
            }
        } catch (Exception e) {
            // On a read failure the defaults set above remain.
            DepartedCache.LOGGER.warn("[Departed] Could not read keybind config", e);
        }
    }

    public static void set(String id, int key, boolean ctrl) {
        binds.put(id, new Saved(key, ctrl));
        // Writes the whole map each time, defaults included.
        try (Writer w = Files.newBufferedWriter(file())) {
            GSON.toJson(binds, w);
        } catch (Exception e) {
            DepartedCache.LOGGER.warn("[Departed] Could not save keybind config", e);
        }
    }

    public static String displayName(String id) {
        Saved s = binds.get(id);
        // A key of 0 or less means unbound.
        if (s == null || s.key() <= 0) {
            return "None";
        }
        String name = class_3675.class_307.field_1668.method_1447(s.key()).method_27445().getString();
        return s.ctrl() ? "Ctrl + " + name : name;
    }

    public static void tick(class_310 client) {
        /* only in-game: never while a screen is open, never without a connection */
        if (client.field_1724 == null || client.field_1755 != null || client.method_1562() == null) {
            // Tracking is reset, so a key still held when play resumes counts as a new press.
            wasDown.clear();
            return;
        }
        long window = client.method_22683().method_4490();
        boolean ctrlDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;

        for (BindDef d : BINDS) {
            Saved s = binds.get(d.id());
            if (s == null || s.key() <= 0) {
                continue;
            }
            boolean down = GLFW.glfwGetKey(window, s.key()) == GLFW.GLFW_PRESS;
            // The Ctrl state must match exactly. Ctrl+L does not fire the bare-L map bind, and a
            // bare 1 does not fire Wave.
            if (down && !wasDown.contains(d.id()) && s.ctrl() == ctrlDown) {
                client.field_1724.field_3944.method_45730(d.command());
            }
            // Press state is tracked even when Ctrl did not match, so adding Ctrl while holding
            // the key does not fire.
            if (down) {
                wasDown.add(d.id());
            } else {
                wasDown.remove(d.id());
            }
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("departed-keys.json");
    }
}
