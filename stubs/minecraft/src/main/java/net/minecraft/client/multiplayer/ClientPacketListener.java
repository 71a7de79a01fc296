// Stand-in for Minecraft's ClientPacketListener: the client's connection to its server player; payloads sent are kept and handed to the server.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;
    public final List<CustomPacketPayload> sent = new ArrayList<>();

    public ClientPacketListener(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
        ServerPlayNetworking.receive(serverPlayer, payload);
    }
}
