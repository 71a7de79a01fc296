// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; payloads sent to the client are kept, and handed to the client when one is attached.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    public final List<CustomPacketPayload> sent = new ArrayList<>();
    public Consumer<CustomPacketPayload> client;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayer() { return player; }

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
        if (client != null) client.accept(payload);
    }
}
