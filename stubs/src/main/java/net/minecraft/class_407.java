package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Stand-in for Minecraft's ConfirmLinkScreen: asks before opening a web address. */
public class class_407 extends class_410 {
    /** Addresses handed to the system's browser (the stand-in records them instead). */
    public static final List<String> OPENED = new ArrayList<>();
    public final String url;

    public class_407(Consumer<Boolean> callback, String url) {
        super(callback, class_2561.method_43470("Open this link or copy it to your clipboard?"), class_2561.method_43470(url),
                class_2561.method_43470("Open"), class_2561.method_43470("Cancel"));
        this.url = url;
    }

    /** opening(parent, url, trusted): a press action that asks, then opens the address or returns. */
    public static class_4185.class_4241 method_60867(class_437 parent, String url, boolean trusted) {
        return button -> {
            class_310 client = class_310.method_1551();
            client.method_1507(new class_407(open -> {
                if (open) OPENED.add(url);
                client.method_1507(parent);
            }, url));
        };
    }

}
