// Stand-in for Minecraft's Shapes: the empty shape, the full block, and the union of two shapes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;
import java.util.stream.Stream;

public final class Shapes {
    private Shapes() {}

    public static VoxelShape empty() { return new VoxelShape(List.of()); }

    public static VoxelShape block() { return new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1))); }

    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        return new VoxelShape(Stream.concat(a.toAabbs().stream(), b.toAabbs().stream()).toList());
    }
}
