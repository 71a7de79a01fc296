// Stand-in for Minecraft's Minecraft (the client): player, level, crosshair target, window, font, options and screen, a task queue run on the next client tick, and the host's side: joining a server player, keys, attack and use.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window();
    private ClientPacketListener connection;
    public final Font font = new Font();
    public final Options options = new Options();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public Screen screen;

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    public ClientPacketListener getConnection() { return connection; }

    // Queues the task for the client thread; it runs on the next tick.
    public void execute(Runnable task) { tasks.add(task); }

    // Shows the screen (none when null), laid out at the window's scaled size.
    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // Joins the server player's world: the client level and player see the server's, payloads
    // cross both ways, and JOIN fires.
    public void join(ServerPlayer serverPlayer) {
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(level, serverPlayer);
        connection = new ClientPacketListener(serverPlayer);
        hitResult = null;
        serverPlayer.connection.client = ClientPlayNetworking::receive;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, connection::send, this);
    }

    // One client tick: the queued tasks, then the end-of-tick listeners.
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    // A key goes to the open screen, or else to the key mappings bound to it.
    public void keyPress(int key) {
        window.setKey(key, true);
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, 0, 0));
        } else {
            KeyMapping.click(key);
            KeyMapping.set(key, true);
        }
    }

    public void keyRelease(int key) {
        window.setKey(key, false);
        KeyMapping.set(key, false);
    }

    public void releaseKeys() {
        window.releaseKeys();
        KeyMapping.releaseAll();
    }

    // Attacks what the crosshair is on; a result other than PASS cancels the game's own action.
    public InteractionResult attack() {
        if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            return AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit.getBlockPos(), hit.getDirection());
        }
        if (hitResult instanceof EntityHitResult hit) {
            return AttackEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit.getEntity(), hit);
        }
        return InteractionResult.PASS;
    }

    // Uses what the crosshair is on, with the main hand.
    public InteractionResult use() {
        if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            return UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit);
        }
        if (hitResult instanceof EntityHitResult hit) {
            return UseEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit.getEntity(), hit);
        }
        return InteractionResult.PASS;
    }
}
