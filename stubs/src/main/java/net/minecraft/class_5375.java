package net.minecraft;

/** Stand-in for Minecraft's PackScreen (the resource pack selection screen). */
public class class_5375 extends class_437 {
    private final class_437 parent;

    public class_5375(class_437 parent) {
        super(class_2561.method_43470("Select Resource Packs"));
        this.parent = parent;
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
