// Stand-in for Minecraft's LevelRenderer: draws the level; a mixin target (mixins do not run here).
package net.minecraft.client.renderer;

public class LevelRenderer {
    private final GameRenderer gameRenderer;

    public LevelRenderer(GameRenderer gameRenderer) { this.gameRenderer = gameRenderer; }
}
