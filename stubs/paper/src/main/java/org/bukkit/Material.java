// Stand-in for the Bukkit API's org.bukkit.Material: only the materials the plugin, its tests and
// the example name, with their max stack sizes.
package org.bukkit;

public enum Material {
    AIR(0), STONE(64), CHEST(64), ENDER_CHEST(64), SHULKER_BOX(1), DIAMOND(64), COBBLESTONE(64), ENDER_PEARL(16);

    private final int maxStackSize;

    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }
}
