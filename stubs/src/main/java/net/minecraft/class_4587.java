package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Stand-in for Minecraft's MatrixStack: a stack of position and normal matrices. */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() { this(new class_4665(new Matrix4f(), new Matrix3f())); }

    /** A stack starting at a copy of {@code entry}. */
    public class_4587(class_4665 entry) { stack.add(entry.copy()); }

    /** push */
    public void method_22903() { stack.addLast(stack.getLast().copy()); }

    /** pop */
    public void method_22909() { stack.removeLast(); }

    /** peek */
    public class_4665 method_23760() { return stack.getLast(); }

    /** translate */
    public void method_46416(float x, float y, float z) { stack.getLast().position.translate(x, y, z); }

    /** multiply */
    public void method_22907(Quaternionf rotation) {
        stack.getLast().position.rotate(rotation);
        stack.getLast().normal.rotate(rotation);
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        stack.getLast().position.scale(x, y, z);
        // Normals get the raw inverse scale here; Minecraft rescales them by a cube root of the
        // determinant, and for equal scales only flips signs.
        stack.getLast().normal.scale(1 / x, 1 / y, 1 / z);
    }

    /** Stand-in for MatrixStack.Entry. */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        /** getPositionMatrix */
        public Matrix4f method_23761() { return position; }

        /** getNormalMatrix */
        public Matrix3f method_23762() { return normal; }

        public class_4665 copy() { return new class_4665(new Matrix4f(position), new Matrix3f(normal)); }
    }
}
