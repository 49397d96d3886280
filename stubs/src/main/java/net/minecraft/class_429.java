package net.minecraft;

/** Stand-in for Minecraft's OptionsScreen: opens the online options, the resource packs and Done. */
public class class_429 extends class_437 {
    private final class_437 parent;
    private final class_315 options;

    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43470("Options"));
        this.parent = parent;
        this.options = options;
    }

    @Override
    protected void method_25426() {
        // Minecraft's options screen has many more buttons; this stub gives only Online, Resource
        // Packs and Done.
        int x = field_22789 / 2 - 155;
        method_37063(class_4185.method_46430(class_2561.method_43470("Online..."),
                b -> field_22787.method_1507(new class_6777(this, options))).method_46434(x, 48, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Resource Packs..."),
                b -> field_22787.method_1507(new class_5375(this))).method_46434(x + 160, 48, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
