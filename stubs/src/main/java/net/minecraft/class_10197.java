package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's EquipmentRenderer: submits an equipment asset's layers on a model. */
public class class_10197 {
    private final class_10201 assets;

    public class_10197(class_10201 assets) { this.assets = assets; }

    /**
     * render: each layer of the asset with its colour (white unless dyeable: the item's dye, else the undyed colour;
     * a zero colour is skipped), the glint pass over the first layer drawn when the item glints.
     */
    public <S> void method_64078(class_10186.class_10190 layerType, class_5321<class_10186> assetKey,
                                 class_3879<? super S> model, S state, class_1799 stack, class_4587 matrices,
                                 class_11659 queue, int light) {
        List<class_10186.class_10189> layers = assets.method_64087(assetKey).method_63996(layerType);
        int dyed = class_9282.method_57470(stack, 0);
        boolean glint = stack.method_7958();
        for (class_10186.class_10189 layer : layers) {
            int color = layer.comp_3172().isEmpty() ? -1 : dyed != 0 ? dyed
                    : layer.comp_3172().get().comp_3170().map(class_9848::method_61334).orElse(0);
            // Layers drawn with the player's own texture need that texture, which armor does not pass.
            if (color == 0 || layer.comp_3173()) continue;
            class_2960 texture = layer.method_64007(layerType);
            queue.method_73490(model, state, matrices, class_12249.method_75990(texture), light, class_4608.field_21444, color, null, 0, null);
            if (glint) {
                queue.method_73490(model, state, matrices, class_12249.method_75989(), light, class_4608.field_21444, -1, null, 0, null);
                glint = false;
            }
        }
    }
}
