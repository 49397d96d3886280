package net.minecraft;

/** Stand-in for Minecraft's DataComponentTypes. */
public final class class_9334 {
    /** EQUIPPABLE */
    public static final class_9331<class_10192> field_54196 = new class_9331<>("equippable");
    /**
     * This stub holds only four of the game's many component keys.
     */
    public static final class_9331<class_9282> DYED_COLOR = new class_9331<>("dyed_color");
    public static final class_9331<Boolean> GLINT = new class_9331<>("enchantment_glint_override");
    public static final class_9331<Integer> MAP_ID = new class_9331<>("map_id");

    private class_9334() {}
}
