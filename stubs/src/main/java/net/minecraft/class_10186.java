package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Stand-in for Minecraft's EquipmentModel: an equipment asset's texture layers per layer type. */
public record class_10186(Map<class_10190, List<class_10189>> layers) {
    /** getLayers */
    public List<class_10189> method_63996(class_10190 type) { return layers.getOrDefault(type, List.of()); }

    /** Stand-in for EquipmentModel.LayerType. */
    public enum class_10190 {
        /** HUMANOID */
        field_54125("humanoid"), HUMANOID_LEGGINGS("humanoid_leggings");

        public final String name;

        class_10190(String name) { this.name = name; }
    }

    /** Stand-in for EquipmentModel.Layer: its texture, whether it is dyeable (comp_3172) and whether it uses the player's texture (comp_3173). */
    public record class_10189(class_2960 textureId, Optional<class_10188> comp_3172, boolean comp_3173) {
        /** getFullTextureId */
        public class_2960 method_64007(class_10190 type) {
            return class_2960.method_60655(textureId.method_12836(),
                    "textures/entity/equipment/" + type.name + "/" + textureId.method_12832() + ".png");
        }
    }

    /** Stand-in for EquipmentModel.Dyeable: the colour when undyed (comp_3170). */
    public record class_10188(Optional<Integer> comp_3170) {}
}
