// Stand-in for Minecraft's LevelRenderState: the state of the level's frame, here the camera's.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.state.CameraRenderState;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
