package net.minecraft;

/** Stand-in for Minecraft's RenderLayers: the layers entities and armor are drawn with. */
public final class class_12249 {
    private static final class_1921 ARMOR_GLINT = new class_1921("armor_entity_glint", null);

    private class_12249() {}

    /** armorEntityGlint */
    public static class_1921 method_75989() { return ARMOR_GLINT; }

    /** armorCutoutNoCull */
    public static class_1921 method_75990(class_2960 texture) { return new class_1921("armor_cutout_no_cull", texture); }

    public static class_1921 entityTranslucent(class_2960 texture) { return new class_1921("entity_translucent", texture); }
}
