package net.minecraft;

import java.io.IOException;

/** Stand-in for Minecraft's ReloadableTexture: a texture that loads its contents from resources. */
public abstract class class_10537 extends class_1044 {
    private final class_2960 id;

    public class_10537(class_2960 id) { this.id = id; }

    public class_2960 method_65808() { return id; }

    /** loadContents */
    public abstract class_10539 method_65809(class_3300 resourceManager) throws IOException;

    /** Loads and uploads the contents. */
    public void reload(class_3300 resourceManager) throws IOException {
        method_65809(resourceManager);
        uploads++;
    }
}
