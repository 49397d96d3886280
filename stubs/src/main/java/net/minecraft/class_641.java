package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's ServerList over servers.dat in the run folder. The stand-in keeps the
 * file as JSON: {"servers":[{"name","ip","hidden"}]}.
 */
public class class_641 {
    private final class_310 field_3750;
    private final List<class_642> field_3749 = new ArrayList<>();
    private final List<class_642> field_39438 = new ArrayList<>();

    public class_641(class_310 client) { this.field_3750 = client; }

    private Path file() { return field_3750.field_1697.toPath().resolve("servers.dat"); }

    /** loadFile */
    public void method_2981() {
        field_3749.clear();
        field_39438.clear();
        try {
            if (Files.exists(file())) {
                JsonObject root = new Gson().fromJson(Files.readString(file(), StandardCharsets.UTF_8), JsonObject.class);
                for (var e : root.getAsJsonArray("servers")) {
                    JsonObject o = e.getAsJsonObject();
                    // Only name, address and hidden are kept; Minecraft also stores each server's
                    // icon and resource pack choice.
                    class_642 s = new class_642(o.get("name").getAsString(), o.get("ip").getAsString(), class_642.class_8678.field_45611);
                    (o.has("hidden") && o.get("hidden").getAsBoolean() ? field_39438 : field_3749).add(s);
                }
            }
        } catch (Exception e) {
            class_310.LOGGER.error("Couldn't load server list", e);
        }
    }

    /** saveFile */
    public void method_2987() {
        JsonArray servers = new JsonArray();
        for (List<class_642> list : List.of(field_3749, field_39438)) {
            for (class_642 s : list) {
                JsonObject o = new JsonObject();
                o.addProperty("name", s.field_3752);
                o.addProperty("ip", s.field_3761);
                if (list == field_39438) o.addProperty("hidden", true);
                servers.add(o);
            }
        }
        JsonObject root = new JsonObject();
        root.add("servers", servers);
        try {
            // Writes in place, where Minecraft writes a temporary file and swaps it in, keeping a
            // backup.
            Files.writeString(file(), root.toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            class_310.LOGGER.error("Couldn't save server list", e);
        }
    }

    public int method_2984() { return field_3749.size(); }

    public class_642 method_2982(int index) { return field_3749.get(index); }
}
