package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/** Stand-in for Minecraft's VertexConsumer: keeps every vertex it is given, transformed. */
public class class_4588 {
    /** One vertex: position, colour, texture, overlay, light and normal. */
    public static final class Vertex {
        public Vector3f pos, normal;
        public int color = -1, overlay, light;
        public float u, v;
    }

    public final List<Vertex> vertices = new ArrayList<>();
    private Vertex last;

    /** vertex: starts a vertex at the position transformed by the entry. */
    public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        last = new Vertex();
        last.pos = entry.method_23761().transformPosition(x, y, z, new Vector3f());
        vertices.add(last);
        return this;
    }

    /** color */
    public class_4588 method_39415(int argb) { last.color = argb; return this; }

    /** texture */
    public class_4588 method_22913(float u, float v) { last.u = u; last.v = v; return this; }

    /** overlay */
    public class_4588 method_22922(int overlay) { last.overlay = overlay; return this; }

    /** light */
    public class_4588 method_60803(int light) { last.light = light; return this; }

    /** normal, transformed by the entry */
    public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        last.normal = entry.method_23762().transform(x, y, z, new Vector3f());
        return this;
    }
}
