// Stand-in for Minecraft's EnderChestBlockEntity: the lid only; block event 1 sets how many have it open.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlockEntity extends BlockEntity {
    public int openCount;

    public EnderChestBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id != 1) return false;
        openCount = param;
        return true;
    }
}
