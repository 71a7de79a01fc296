// Stand-in for Minecraft's DeltaTracker: how far the frame is into the tick; the host draws whole ticks.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1.0f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
