// Stand-in for Minecraft's KeyMapping: a named binding to a key; each press the host makes queues a click (consumeClick takes one) and holds the mapping down until released.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    // Translation keys of the bound keys that are neither a letter nor a digit.
    private static final Map<Integer, String> KEY_NAMES = Map.of(
            GLFW.GLFW_KEY_LEFT_ALT, "key.keyboard.left.alt",
            GLFW.GLFW_KEY_LEFT_SHIFT, "key.keyboard.left.shift");

    public record Category(Identifier id) {}

    private final InputConstants.Type type;
    private final int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.type = type;
        this.key = key;
        ALL.add(this);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down; }

    public boolean matches(KeyEvent event) { return type == InputConstants.Type.KEYSYM && event.key() == key; }

    // The bound key's name: a letter or digit as itself, e.g. "R", other keys by name, e.g. "Left Alt".
    public Component getTranslatedKeyMessage() {
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z || key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) {
            return Component.literal(String.valueOf((char) key));
        }
        return Component.translatable(KEY_NAMES.getOrDefault(key, "key.keyboard.unknown"));
    }

    // The host's keyboard: a press queues a click on each keyboard mapping bound to the key.
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.type == InputConstants.Type.KEYSYM && mapping.key == key) mapping.clickCount++;
        }
    }

    public static void set(int key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.type == InputConstants.Type.KEYSYM && mapping.key == key) mapping.down = down;
        }
    }

    // Every mapping up, its queued clicks dropped.
    public static void releaseAll() {
        for (KeyMapping mapping : ALL) {
            mapping.down = false;
            mapping.clickCount = 0;
        }
    }
}
