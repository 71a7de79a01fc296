// Stand-in for Fabric API's ServerPlayNetworking: receivers of client payloads, and sending to a player; payloads cross as bytes.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.HashMap;
import java.util.Map;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> HANDLERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\"");
        }
        return HANDLERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(PayloadTypeRegistry.clientboundPlay().cross(payload, new RegistryFriendlyByteBuf()));
    }

    // The host's side of the connection: a payload the player's client sent, handed to its
    // receiver off the server thread.
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
        T received = PayloadTypeRegistry.serverboundPlay().cross(payload, new RegistryFriendlyByteBuf());
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) HANDLERS.get(received.type().id());
        // The handler runs on the caller's thread here; Fabric API runs play payload handlers on
        // the server thread.
        if (handler != null) handler.receive(received, new Context(player));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Unlike Fabric API's Context, this one has no responseSender(), so replies go through
     * send(player, payload).
     */
    public record Context(ServerPlayer player) {
        public MinecraftServer server() { return player.server; }
    }
}
