package net.minecraft;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/**
 * Stand-in for Minecraft's ConnectScreen. Servers here run in the same process: a stand-in server
 * listens by registering its host name in {@link #HOSTS}; connecting joins its world.
 */
public class class_412 extends class_437 {
    /** A server the client can join: it answers a connection with its end of it. */
    public interface Host {
        class_634.Peer accept(class_310 client);
    }

    public static final Map<String, Host> HOSTS = new ConcurrentHashMap<>();
    private final class_437 parent;

    private class_412(class_437 parent) {
        super(class_2561.method_43470("Connecting to the server..."));
        this.parent = parent;
    }

    /** connect(parent, client, address, info, quickPlay, cookies) */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info, boolean quickPlay, class_9112 cookies) {
        client.method_1507(new class_412(parent));
        Host host = HOSTS.get(address.host().toLowerCase(Locale.ROOT));
        if (host == null) {
            class_310.LOGGER.warn("Couldn't connect to server {}", address.host());
            client.method_1507(new class_410(b -> client.method_1507(parent), class_2561.method_43470("Failed to connect to the server"),
                    class_2561.method_43470("Unknown host " + address.host()), class_2561.method_43470("Back"), class_2561.method_43470("Back")));
            return;
        }
        class_634 handler = new class_634(client, info, host.accept(client));
        class_638 world = new class_638(class_5321.of(class_2960.method_60655("minecraft", "overworld")));
        client.joinWorld(info, handler, world, new class_746(handler));
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler::sendPayload, client);
    }
}
