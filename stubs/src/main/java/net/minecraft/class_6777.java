package net.minecraft;

/** Stand-in for Minecraft's OnlineOptionsScreen. */
public class class_6777 extends class_4667 {
    public class_6777(class_437 parent, class_315 options) {
        super(parent, options, class_2561.method_43470("Online Options"));
    }

    /**
     * Adds no options, unlike Minecraft's online options screen.
     */
    @Override
    protected void method_60325() {}
}
