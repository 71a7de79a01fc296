// Stand-in for Blaze3D's InputConstants: the kinds of input a key mapping binds, and whether a key is held in the window.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM, MOUSE }

    private InputConstants() {}

    public static boolean isKeyDown(Window window, int key) { return window.isKeyDown(key); }
}
