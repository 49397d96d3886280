package net.minecraft;

/** Stand-in for Minecraft's GameOptionsScreen: an option list laid out in two columns, and Done. */
public abstract class class_4667 extends class_437 {
    protected final class_437 field_21335;
    protected final class_315 field_21336;
    protected class_353 field_51824;

    public class_4667(class_437 parent, class_315 options, class_2561 title) {
        super(title);
        this.field_21335 = parent;
        this.field_21336 = options;
    }

    @Override
    protected void method_25426() {
        field_51824 = new class_353();
        method_60325();
        int y = 32;
        // Rows sit at fixed 25-pixel steps in two columns, where Minecraft puts options in a
        // scrolling list.
        for (var row : field_51824.rows) {
            for (int i = 0; i < row.size(); i++) {
                class_339 w = row.get(i);
                w.method_46421(field_22789 / 2 - 155 + i * 160);
                w.method_46419(y);
                method_37063(w);
            }
            y += 25;
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }

    /** addOptions */
    protected abstract void method_60325();

    @Override
    public void method_25419() { field_22787.method_1507(field_21335); }
}
