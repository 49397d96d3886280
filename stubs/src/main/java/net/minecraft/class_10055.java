package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/** Stand-in for Minecraft's PlayerEntityRenderState. */
public class class_10055 extends class_10017 {
    /** id: the entity id */
    public int field_53528;
    public float bodyYaw, limbSwing, limbAmplitude;
    public final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
}
