package com.obritia.punchtodeposit;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * Starts the mod's entrypoints once per test run, as Fabric Loader does, with the game directory
 * in a temporary folder; each test then builds its own server and world.
 */
public final class TestGame {
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();

    static {
        try {
            System.setProperty("fabric.gameDir", Files.createTempDirectory("punchtodeposit-test").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        try {
            for (Field field : PunchToDepositConfig.class.getFields()) DEFAULTS.put(field, field.get(null));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts every setting back to the value it had at start. */
    public static void resetConfig() {
        DEFAULTS.forEach((field, value) -> {
            try {
                field.set(null, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer player = server.addPlayer(0.5, 64, 0.5);

    public static TestGame start() {
        return new TestGame();
    }

    public ChestBlockEntity chest(BlockPos pos) {
        server.overworld().setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        return (ChestBlockEntity) server.overworld().getBlockEntity(pos);
    }

    public static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    /** The payloads of the given type that the server sent to the player's client. */
    public <T> List<T> sent(Class<T> type) {
        return player.connection.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Sends the payload from the player's client and runs the server tick that handles it. */
    public void send(CustomPacketPayload payload) {
        ServerPlayNetworking.receive(player, payload);
        server.tickServer();
    }
}
