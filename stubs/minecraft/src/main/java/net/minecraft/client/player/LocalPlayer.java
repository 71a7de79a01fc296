// Stand-in for Minecraft's LocalPlayer: the client's player; here it shares the server player's inventories and reads its position.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getInventory(), serverPlayer.getEnderChestInventory());
        this.serverPlayer = serverPlayer;
    }

    @Override
    public Vec3 position() { return serverPlayer.position(); }
}
