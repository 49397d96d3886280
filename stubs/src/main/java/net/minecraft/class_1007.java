package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's PlayerEntityRenderer: the player's body with its worn armor, and the first-person arm. */
public class class_1007 {
    private static final class_2960 SKIN = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");
    private final class_591 model = new class_591(0, 64);
    /** One armor model per slot, showing only the parts that slot covers. */
    private final Map<class_1304, class_591> armor = new EnumMap<>(class_1304.class);
    private final class_10197 equipment;

    public class_1007(class_10201 assets) {
        equipment = new class_10197(assets);
        armor.put(class_1304.FEET, new class_591(1, 32, "right_leg", "left_leg"));
        armor.put(class_1304.LEGS, new class_591(0.5F, 32, "body", "right_leg", "left_leg"));
        armor.put(class_1304.field_6174, new class_591(1, 32, "body", "right_arm", "left_arm"));
        armor.put(class_1304.HEAD, new class_591(1, 32, "head"));
    }

    /** getModel */
    public class_591 method_4038() { return model; }

    /** updateRenderState: position, id, facing, walk and worn items. */
    public void updateRenderState(class_746 player, class_10055 state) {
        state.limbAmplitude = (float) Math.min(1, Math.hypot(player.x - state.field_53325, player.z - state.field_53327) * 4);
        state.field_53325 = player.x;
        state.field_53326 = player.y;
        state.field_53327 = player.z;
        state.field_53528 = player.id;
        state.bodyYaw = player.method_36454();
        state.limbSwing = player.walked * 2;
        for (class_1304 slot : class_1304.values()) state.equipment.put(slot, player.method_6118(slot));
    }

    /** render: the body turned to its yaw, upright in blocks (model pixels point down), then each worn armor piece. */
    public void render(class_10055 state, class_4587 matrices, class_11659 queue, int light) {
        matrices.method_22903();
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180 - state.bodyYaw)));
        matrices.method_22905(-1, -1, 1);
        matrices.method_46416(0, -1.501F, 0);
        queue.method_73490(model, state, matrices, class_12249.entityTranslucent(SKIN), light, class_4608.field_21444, -1, null, 0, null);
        armor.forEach((slot, armorModel) -> {
            class_1799 stack = state.equipment.getOrDefault(slot, class_1799.field_8037);
            class_10192 equippable = stack.method_58694(class_9334.field_54196);
            if (equippable != null && equippable.comp_3174() == slot && equippable.comp_3176().isPresent()) {
                class_10186.class_10190 type = slot == class_1304.LEGS ? class_10186.class_10190.HUMANOID_LEGGINGS
                        : class_10186.class_10190.field_54125;
                equipment.method_64078(type, equippable.comp_3176().get(), armorModel, state, stack, matrices, queue, light);
            }
        });
        matrices.method_22909();
    }

    /** The first-person arm, given matrices at the body. */
    public void renderArm(class_4587 matrices, class_11659 queue, int light, boolean left) {
        method_23205(matrices, queue, light, SKIN, left ? model.field_27433 : model.rightArm, true);
    }

    /** renderArm: the arm at rest with the skin. */
    public void method_23205(class_4587 matrices, class_11659 queue, int light, class_2960 skin, class_630 arm, boolean sleeve) {
        arm.field_3654 = arm.field_3675 = arm.field_3674 = 0;
        queue.method_73483(matrices, class_12249.entityTranslucent(skin),
                (entry, consumer) -> arm.method_22699(new class_4587(entry), consumer, light, class_4608.field_21444, -1));
    }
}
