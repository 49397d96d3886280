package net.minecraft;

/** Stand-in for Minecraft's TitleScreen: the game's buttons, splash, logo and version line. */
public class class_442 extends class_437 {
    private class_8519 field_2586;
    private final class_8020 field_41822 = new class_8020(false);

    public class_442() { super(class_2561.method_43471("narrator.screen.title")); }

    @Override
    protected void method_25426() {
        // One fixed splash, where Minecraft picks one at random.
        if (field_2586 == null) field_2586 = new class_8519("Also try Terraria!");
        int y = field_22790 / 4 + 48;
        int x = field_22789 / 2 - 100;
        // Singleplayer and the online button below do nothing here; Minecraft opens the world list
        // and Realms.
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.singleplayer"), b -> {}).method_46434(x, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.multiplayer"),
                b -> field_22787.method_1507(new class_500(this))).method_46434(x, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.online"), b -> {}).method_46434(x, y + 48, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"),
                b -> field_22787.method_1507(new class_429(this, field_22787.field_1690))).method_46434(x, y + 84, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.quit"),
                b -> field_22787.method_1592()).method_46434(x + 102, y + 84, 98, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        field_41822.method_48210(g, field_22789, 1.0f, 30);
        if (field_2586 != null) field_2586.method_51739(g, field_22789, field_22793, 1.0f);
        g.method_25303(field_22793, "Minecraft 1.21.11", 2, field_22790 - 10, 0xFFFFFFFF);
        super.method_25394(g, mouseX, mouseY, delta);
    }
}
