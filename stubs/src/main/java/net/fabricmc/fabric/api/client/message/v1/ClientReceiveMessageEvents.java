package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

/** Stand-in for Fabric API's ClientReceiveMessageEvents: a game message is shown only when every listener allows it. */
public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    public static final Event<AllowGame> ALLOW_GAME = Event.create(listeners -> (message, overlay) -> {
        for (AllowGame l : listeners) if (!l.allowReceiveGameMessage(message, overlay)) return false;
        return true;
    });

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }
}
