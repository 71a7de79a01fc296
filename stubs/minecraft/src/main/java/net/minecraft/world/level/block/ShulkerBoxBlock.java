// Stand-in for Minecraft's ShulkerBoxBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no color and no facing property, unlike Minecraft's shulker box.
 */
public class ShulkerBoxBlock extends Block implements EntityBlock {
    public ShulkerBoxBlock() { super("shulker_box"); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ShulkerBoxBlockEntity(pos, state); }
}
