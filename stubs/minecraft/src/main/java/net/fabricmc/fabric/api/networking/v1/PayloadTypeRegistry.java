// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, per direction; payloads cross as bytes through it.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import java.util.HashMap;
import java.util.Map;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();

    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() { return SERVERBOUND; }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return CLIENTBOUND; }

    /**
     * Returns nothing in this stub, while Fabric API's register returns the type paired with its
     * codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
    }

    public boolean isRegistered(CustomPacketPayload.Type<?> type) { return codecs.containsKey(type.id()); }

    // Writes the payload to bytes and reads it back, as it crosses the connection.
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T cross(T payload, B buf) {
        StreamCodec<? super B, T> codec = (StreamCodec<? super B, T>) codecs.get(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Packet type " + payload.type().id() + " is not registered");
        // The same buffer is written and then read, so the receiver gets a decoded copy, never the
        // sent object.
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
