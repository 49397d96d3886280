package net.minecraft;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Stand-in for Minecraft's ClientPlayNetworkHandler: the play connection to a server. Payloads
 * cross as bytes, coded with the codecs registered in Fabric's PayloadTypeRegistry.
 */
public class class_634 extends class_8673 {
    /** The other end of the connection. */
    public interface Peer {
        void receive(class_2960 channel, byte[] data);

        void chat(String message);

        void command(String command);

        void disconnected();
    }

    private final Peer peer;
    private boolean open = true;

    public class_634(class_310 client, class_642 serverInfo, Peer peer) {
        super(client, serverInfo);
        this.peer = peer;
    }

    /** Encodes a payload with its client-to-server codec and sends it. */
    public void sendPayload(class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<class_9129, class_8710> codec = PayloadTypeRegistry.playC2S().codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered for client to server");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        if (open) peer.receive(id, buf.toByteArray());
    }

    /** A payload from the server: decoded with its server-to-client codec and handed to its receiver on the client thread. */
    public void receivePayload(class_2960 id, byte[] data) {
        class_9139<class_9129, class_8710> codec = PayloadTypeRegistry.playS2C().codec(id);
        @SuppressWarnings("unchecked")
        var receiver = (ClientPlayNetworking.PlayPayloadHandler<class_8710>) ClientPlayNetworking.receiver(id);
        if (codec == null || receiver == null) {
            class_310.LOGGER.warn("Unknown custom payload {}", id);
            return;
        }
        class_8710 payload = codec.decode(new class_9129(data));
        client.execute(() -> receiver.receive(payload, () -> client));
    }

    /** sendChatMessage */
    public void method_45729(String message) { if (open) peer.chat(message); }

    /** sendChatCommand */
    public void method_45730(String command) { if (open) peer.command(command); }

    /** A game message from the server: shown in the HUD chat, or in the action bar when {@code overlay}. */
    public void onGameMessage(class_2561 text, boolean overlay) {
        client.execute(() -> {
            if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(text, overlay)) return;
            if (overlay) client.field_1705.actionBar = text;
            else client.field_1705.chat.add(text);
        });
    }

    /** Closes the connection; the game then fires DISCONNECT. */
    void onDisconnected(class_310 client) {
        if (!open) return;
        open = false;
        peer.disconnected();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, client);
    }

}
