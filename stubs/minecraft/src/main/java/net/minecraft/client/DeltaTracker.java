// Stand-in for Minecraft's DeltaTracker: how far the frame is into the tick; the mod reads none of it.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {};
}
