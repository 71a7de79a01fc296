// Stand-in for Minecraft's GameRenderState: the state of the frame, here the window's.
package net.minecraft.client.renderer.state;

public class GameRenderState {
    public final WindowRenderState windowRenderState = new WindowRenderState();
}
