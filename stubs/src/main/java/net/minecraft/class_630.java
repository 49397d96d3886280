package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for Minecraft's ModelPart: cuboids and child parts around a pivot, with a rotation. */
public class class_630 {
    /** cuboids */
    private final List<class_628> field_3663;
    /** children */
    private final Map<String, class_630> field_3661;
    public float pivotX, pivotY, pivotZ;
    /** pitch, yaw, roll */
    public float field_3654, field_3675, field_3674;
    /** visible: hides the part and its children when false */
    public boolean field_3665 = true;
    /** hidden: hides only the part's own cuboids */
    public boolean field_38456;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.field_3663 = cuboids;
        this.field_3661 = children;
    }

    /** getChild */
    public class_630 method_32086(String name) { return field_3661.get(name); }

    /** applyTransform: to the pivot, then the rotation in Z, Y, X order. */
    public void method_22703(class_4587 matrices) {
        matrices.method_46416(pivotX / 16.0F, pivotY / 16.0F, pivotZ / 16.0F);
        if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
    }

    /** render: the visible cuboids' quads, then the children. */
    public void method_22699(class_4587 matrices, class_4588 consumer, int light, int overlay, int color) {
        if (!field_3665) return;
        matrices.method_22903();
        method_22703(matrices);
        class_4587.class_4665 entry = matrices.method_23760();
        if (!field_38456) {
            for (class_628 cuboid : field_3663) {
                for (class_593 quad : cuboid.field_3649) {
                    for (class_618 v : quad.comp_3184()) {
                        consumer.method_56824(entry, v.method_74250(), v.method_74251(), v.method_74252()).method_39415(color)
                                .method_22913(v.comp_3187(), v.comp_3188()).method_22922(overlay).method_60803(light)
                                .method_60831(entry, quad.normal().x, quad.normal().y, quad.normal().z);
                    }
                }
            }
        }
        for (class_630 child : field_3661.values()) child.method_22699(matrices, consumer, light, overlay, color);
        matrices.method_22909();
    }

    /** A vertex in model pixels with its texture coordinates. */
    public record class_618(float x, float y, float z, float comp_3187, float comp_3188) {
        /** The position in blocks. */
        public float method_74250() { return x / 16.0F; }
        public float method_74251() { return y / 16.0F; }
        public float method_74252() { return z / 16.0F; }
    }

    /** A face: four vertices and its outward normal. */
    public record class_593(class_618[] comp_3184, Vector3f normal) {}

    /**
     * A box on the usual box-unwrapped texture layout: the top and bottom above, then the -x side, front (-z),
     * +x side and back. Faces are kept in the order down, up, -x, front, +x, back; vertex 0 of a face sits at its
     * rect's right top and vertex 2 at its left bottom. A mirrored box swaps its x extents and the vertex order.
     */
    public static class class_628 {
        /** sides */
        public final class_593[] field_3649;

        public class_628(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ,
                         float extraX, float extraY, float extraZ, boolean mirror, float textureWidth,
                         float textureHeight, Set<class_2350> sides) {
            float x0 = x - extraX, y0 = y - extraY, z0 = z - extraZ;
            float x1 = x + sizeX + extraX, y1 = y + sizeY + extraY, z1 = z + sizeZ + extraZ;
            if (mirror) {
                float t = x0;
                x0 = x1;
                x1 = t;
            }
            float w = sizeX, h = sizeY, d = sizeZ;
            float[][] faces = {
                    // direction, corner at the rect's left top, along u, along v, rect (u1, v1, u2, v2)
                    {0, x0, y1, z0, x1 - x0, 0, 0, 0, 0, z1 - z0, u + d + w, v, u + d + 2 * w, v + d},
                    {1, x0, y0, z1, x1 - x0, 0, 0, 0, 0, z0 - z1, u + d, v, u + d + w, v + d},
                    {4, x0, y0, z1, 0, 0, z0 - z1, 0, y1 - y0, 0, u, v + d, u + d, v + d + h},
                    {2, x0, y0, z0, x1 - x0, 0, 0, 0, y1 - y0, 0, u + d, v + d, u + d + w, v + d + h},
                    {5, x1, y0, z0, 0, 0, z1 - z0, 0, y1 - y0, 0, u + d + w, v + d, u + 2 * d + w, v + d + h},
                    {3, x1, y0, z1, x0 - x1, 0, 0, 0, y1 - y0, 0, u + 2 * d + w, v + d, u + 2 * d + 2 * w, v + d + h}};
            List<class_593> quads = new ArrayList<>();
            for (float[] f : faces) {
                class_2350 dir = class_2350.values()[(int) f[0]];
                if (!sides.contains(dir)) continue;
                float u1 = f[10] / textureWidth, v1 = f[11] / textureHeight, u2 = f[12] / textureWidth, v2 = f[13] / textureHeight;
                class_618[] vs = {
                        new class_618(f[1] + f[4], f[2] + f[5], f[3] + f[6], u2, v1),
                        new class_618(f[1], f[2], f[3], u1, v1),
                        new class_618(f[1] + f[7], f[2] + f[8], f[3] + f[9], u1, v2),
                        new class_618(f[1] + f[4] + f[7], f[2] + f[5] + f[8], f[3] + f[6] + f[9], u2, v2)};
                Vector3f normal = switch (dir) {
                    case DOWN -> new Vector3f(0, 1, 0);
                    case UP -> new Vector3f(0, -1, 0);
                    case NORTH -> new Vector3f(0, 0, -1);
                    case SOUTH -> new Vector3f(0, 0, 1);
                    case WEST -> new Vector3f(mirror ? 1 : -1, 0, 0);
                    case EAST -> new Vector3f(mirror ? -1 : 1, 0, 0);
                };
                if (mirror) vs = new class_618[]{vs[3], vs[2], vs[1], vs[0]};
                quads.add(new class_593(vs, normal));
            }
            this.field_3649 = quads.toArray(new class_593[0]);
        }
    }
}
