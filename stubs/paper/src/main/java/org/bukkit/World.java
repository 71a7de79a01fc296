// Stand-in for the Bukkit API's org.bukkit.World: blocks made on first look-up (air), and sounds and
// particles recorded in `recorded`, not played.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;

public class World {
    public final List<String> recorded = new ArrayList<>();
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
}
