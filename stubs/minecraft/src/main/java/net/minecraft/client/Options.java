// Stand-in for Minecraft's Options: the attack and use key mappings (left and right mouse button).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class Options {
    private static final KeyMapping.Category GAMEPLAY = new KeyMapping.Category(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));

    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
}
