// Stand-in for Minecraft's KeyEvent: a key pressed while a screen is open.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
