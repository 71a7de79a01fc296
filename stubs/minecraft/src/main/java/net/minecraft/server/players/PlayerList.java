// Stand-in for Minecraft's PlayerList: the players online and the view distance in chunks (10 by default).
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private int viewDistance = 10;

    public List<ServerPlayer> getPlayers() { return players; }

    public int getViewDistance() { return viewDistance; }

    public void setViewDistance(int chunks) { viewDistance = chunks; }
}
