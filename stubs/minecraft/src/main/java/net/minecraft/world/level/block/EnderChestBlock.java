// Stand-in for Minecraft's EnderChestBlock: holds no items itself; each player has an ender inventory.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlock extends Block implements EntityBlock {
    public EnderChestBlock() { super("ender_chest"); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new EnderChestBlockEntity(pos, state); }
}
