package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Stand-in for Minecraft's EquipmentAssetManager: equipment assets read from assets/<ns>/equipment/<path>.json. */
public class class_10201 {
    /** get: the asset's layers; none when it is missing or unreadable. */
    public class_10186 method_64087(class_5321<class_10186> key) {
        // The JSON is read and parsed again on every call, whereas Minecraft's manager loads all
        // equipment assets once at resource reload and then looks them up by key.
        class_2960 id = key.method_29177();
        Map<class_10186.class_10190, List<class_10186.class_10189>> layers = new EnumMap<>(class_10186.class_10190.class);
        Optional<class_3298> res = class_310.method_1551().method_1478()
                .method_14486(class_2960.method_60655(id.method_12836(), "equipment/" + id.method_12832() + ".json"));
        if (res.isEmpty()) return new class_10186(layers);
        try (Reader in = new InputStreamReader(res.get().method_14482(), StandardCharsets.UTF_8)) {
            JsonObject all = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("layers");
            for (class_10186.class_10190 type : class_10186.class_10190.values()) {
                if (!all.has(type.name)) continue;
                List<class_10186.class_10189> list = new ArrayList<>();
                for (JsonElement e : all.getAsJsonArray(type.name)) {
                    JsonObject o = e.getAsJsonObject();
                    Optional<class_10186.class_10188> dyeable = Optional.ofNullable(o.getAsJsonObject("dyeable"))
                            .map(d -> new class_10186.class_10188(Optional.ofNullable(d.get("color_when_undyed")).map(JsonElement::getAsInt)));
                    list.add(new class_10186.class_10189(class_2960.method_60654(o.get("texture").getAsString()), dyeable,
                            o.has("use_player_texture") && o.get("use_player_texture").getAsBoolean()));
                }
                layers.put(type, list);
            }
        } catch (Exception e) {
            class_310.LOGGER.warn("Couldn't read equipment asset {}", id, e);
        }
        return new class_10186(layers);
    }
}
