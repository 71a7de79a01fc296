// Stand-in for Minecraft's Block: a block type with its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

import java.util.Map;

public class Block {
    private final String name;
    private BlockState defaultState = new BlockState(this, Map.of());

    public Block(String name) { this.name = name; }

    protected final void registerDefaultState(BlockState state) { this.defaultState = state; }

    public BlockState defaultBlockState() { return defaultState; }

    /**
     * Prints minecraft:<name>, where Minecraft prints Block{<id>}.
     */
    @Override
    public String toString() { return "minecraft:" + name; }
}
