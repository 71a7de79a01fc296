// Stand-in for Blaze3D's Window: an 854x480 window at GUI scale 2, and the keys held in it (pressed and released by the host).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    private final Set<Integer> keysDown = new HashSet<>();

    public int getGuiScaledWidth() { return 427; }

    public int getGuiScaledHeight() { return 240; }

    boolean isKeyDown(int key) { return keysDown.contains(key); }

    public void setKey(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }

    public void releaseKeys() { keysDown.clear(); }
}
