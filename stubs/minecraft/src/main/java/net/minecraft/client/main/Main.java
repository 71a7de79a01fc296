// Stand-in for Minecraft's client launcher: the example. It starts the mods' entrypoints as Fabric Loader does, builds a small world, joins it, and as a player deposits into a chest and withdraws from it.
package net.minecraft.client.main;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a fixed scene instead of starting the game: it ignores args, runs all main and then all
 * client entrypoints, places a chest holding 40 cobblestone beside a player, and prints chest and
 * inventory after a left and a right click with left Alt held.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws InterruptedException {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

        MinecraftServer server = new MinecraftServer();
        BlockPos chestPos = new BlockPos(2, 64, 0);
        server.overworld().setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        Container chest = (Container) server.overworld().getBlockEntity(chestPos);
        chest.setItem(0, new ItemStack(Items.COBBLESTONE, 40));
        ServerPlayer serverPlayer = server.addPlayer(0.5, 64, 0.5);
        serverPlayer.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 20));
        serverPlayer.getInventory().setItem(1, new ItemStack(Items.COBBLESTONE, 8));

        Minecraft client = Minecraft.getInstance();
        client.join(serverPlayer);
        client.hitResult = new BlockHitResult(new Vec3(2, 64.5, 0.5), Direction.WEST, chestPos, false);
        client.keyPress(GLFW.GLFW_KEY_LEFT_ALT);

        client.attack();
        tick(server, client);
        print("deposit (mod key + left click, holding diamonds)", chest, serverPlayer);
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor();
        HudElementRegistry.extractAll(hud);
        hud.texts.forEach(t -> System.out.println("  HUD: " + t.text()));

        serverPlayer.getInventory().setSelectedSlot(1);
        client.use();
        tick(server, client);
        print("withdraw (mod key + right click, holding cobblestone)", chest, serverPlayer);
    }

    // Two ticks of server and client, 50 ms apart as the game runs them.
    private static void tick(MinecraftServer server, Minecraft client) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            server.tickServer();
            client.tick();
            Thread.sleep(50);
        }
    }

    private static void print(String what, Container chest, ServerPlayer player) {
        System.out.println(what + ":");
        System.out.println("  chest:     " + stacks(chest));
        System.out.println("  inventory: " + stacks(player.getInventory()));
    }

    private static List<ItemStack> stacks(Container container) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!container.getItem(i).isEmpty()) stacks.add(container.getItem(i));
        }
        return stacks;
    }
}
