package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ClientCommonNetworkHandler: server resource pack offers. */
public abstract class class_8673 {
    protected final class_310 client;
    protected final class_642 serverInfo;
    /** Offers accepted (the game then downloads them) and declined, by URL. */
    public final List<String> acceptedPacks = new ArrayList<>(), declinedPacks = new ArrayList<>();

    protected class_8673(class_310 client, class_642 serverInfo) {
        this.client = client;
        this.serverInfo = serverInfo;
    }

    /** onResourcePackSend: follows the server entry's pack setting; "prompt" asks the player. */
    public void method_52784(class_2720 packet) {
        class_642.class_643 policy = serverInfo != null ? serverInfo.method_2990() : class_642.class_643.field_3769;
        switch (policy) {
            case field_3768 -> acceptedPacks.add(packet.url());
            case field_3767 -> declinedPacks.add(packet.url());
            default -> {
                class_437 parent = client.field_1755;
                client.method_1507(new class_410(yes -> {
                    (yes ? acceptedPacks : declinedPacks).add(packet.url());
                    client.method_1507(parent);
                }, class_2561.method_43470("Server resource pack"),
                        packet.prompt().orElse(class_2561.method_43470("This server recommends the use of a custom resource pack.")),
                        class_2561.method_43470("Yes"), class_2561.method_43470("No")));
            }
        }
    }
}
