// Stand-in for Minecraft's ChestBlockEntity: 27 slots; block event 1 sets how many have the lid open.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public int openCount;

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(pos, state, 27); }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id != 1) return false;
        openCount = param;
        return true;
    }
}
