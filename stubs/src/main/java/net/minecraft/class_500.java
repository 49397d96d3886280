package net.minecraft;

/** Stand-in for Minecraft's MultiplayerScreen: the server list, one Join button per server. */
public class class_500 extends class_437 {
    private final class_437 parent;
    public class_641 servers;

    public class_500(class_437 parent) {
        super(class_2561.method_43470("Play Multiplayer"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        servers = new class_641(field_22787);
        servers.method_2981();
        // Each server gets a button that connects at once; Minecraft shows a pinged, selectable
        // list with a Join button.
        for (int i = 0; i < servers.method_2984(); i++) {
            class_642 s = servers.method_2982(i);
            method_37063(class_4185.method_46430(class_2561.method_43470(s.field_3752),
                    b -> class_412.method_36877(this, field_22787, class_639.method_2950(s.field_3761), s, false, null))
                    .method_46434(field_22789 / 2 - 100, 32 + i * 24, 200, 20).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 28, 200, 20).method_46431());
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
