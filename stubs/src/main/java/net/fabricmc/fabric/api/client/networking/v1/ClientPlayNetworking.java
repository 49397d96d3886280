package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;

/** Stand-in for Fabric API's ClientPlayNetworking: global receivers and sending on the current connection. */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** The receiver registered for {@code id}, or null. */
    public static PlayPayloadHandler<?> receiver(class_2960 id) {
        return RECEIVERS.get(id);
    }

    /** Sends to the server the client is connected to; fails when there is none. */
    public static void send(class_8710 payload) {
        class_634 handler = class_310.method_1551().method_1562();
        if (handler == null) throw new IllegalStateException("Cannot send packets when not in game!");
        handler.sendPayload(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
