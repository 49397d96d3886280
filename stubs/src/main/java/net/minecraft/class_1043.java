package net.minecraft;

import java.util.function.Supplier;

/** Stand-in for Minecraft's NativeImageBackedTexture: a texture holding one image. */
public class class_1043 extends class_1044 {
    private final Supplier<String> name;
    private class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.name = name;
        this.image = image;
        // Uploading only bumps a counter, whereas Minecraft's texture sends the image to the GPU.
        method_4524();
    }

    /** getImage */
    public class_1011 method_4525() { return image; }

    /** setImage */
    public void method_4526(class_1011 image) { this.image = image; }

    /** upload */
    public void method_4524() { uploads++; }

    @Override public String toString() { return name.get(); }
}
