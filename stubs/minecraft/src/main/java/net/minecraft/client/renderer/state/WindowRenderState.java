// Stand-in for Minecraft's WindowRenderState: the line width that suits the window.
package net.minecraft.client.renderer.state;

public class WindowRenderState {
    public float appropriateLineWidth = 2.5f;
}
