// Stand-in for Minecraft's ShulkerBoxBlockEntity: 27 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no lid here, so block event 1 does nothing, unlike Minecraft.
 */
public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) { super(pos, state, 27); }
}
