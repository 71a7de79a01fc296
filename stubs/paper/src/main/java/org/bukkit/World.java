// Stand-in for the Bukkit API's org.bukkit.World: blocks made on first look-up (air), sounds and
// particles recorded in `recorded`, not played, and dropped stacks kept in `dropped`.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    public final List<String> recorded = new ArrayList<>();
    public final List<ItemStack> dropped = new ArrayList<>();
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        recorded.add("sound " + sound + " pitch " + pitch);
    }

    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data) {
        recorded.add("particle " + particle + " " + data);
    }

    /** Returns void here: Bukkit's Item entity is left out, as no caller reads it. */
    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item.clone());
    }
}
