// Stand-in for Minecraft's MinecraftServer: one level, the players, and a task queue run on the next tick, 20 ticks a second.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);

    public ServerLevel overworld() { return overworld; }

    public PlayerList getPlayerList() { return playerList; }

    // Queues the task for the server thread.
    public void execute(Runnable task) { tasks.add(task); }

    public ServerPlayer addPlayer(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this, overworld);
        player.setPos(x, y, z);
        overworld.addFreshEntity(player);
        playerList.getPlayers().add(player);
        return player;
    }

    public void disconnect(ServerPlayer player) {
        playerList.getPlayers().remove(player);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
    }

    // One tick: the queued tasks, then the end-of-tick listeners.
    public void tickServer() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
