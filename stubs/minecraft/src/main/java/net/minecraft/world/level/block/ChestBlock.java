// Stand-in for Minecraft's ChestBlock: a chest that joins a neighbour of the same facing into a double chest; a LEFT half's partner lies at FACING turned clockwise, a RIGHT half's counter-clockwise.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block implements EntityBlock {
    public static final EnumProperty<ChestType> TYPE = EnumProperty.create("type", ChestType.class);
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);

    public ChestBlock() {
        super("chest");
        registerDefaultState(defaultBlockState().setValue(TYPE, ChestType.SINGLE).setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

    // The side a double chest half's partner lies on.
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    // A double chest is one 54-slot container, the RIGHT half's slots first, whichever half is asked.
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) return null;
        ChestType type = state.getValue(TYPE);
        if (type == ChestType.SINGLE) return chest;
        Direction facing = state.getValue(FACING);
        BlockPos partnerPos = pos.relative(getConnectedDirection(state));
        BlockState partnerState = level.getBlockState(partnerPos);
        if (partnerState.getBlock() != block || partnerState.getValue(TYPE) == type || partnerState.getValue(TYPE) == ChestType.SINGLE
                || partnerState.getValue(FACING) != facing || !(level.getBlockEntity(partnerPos) instanceof ChestBlockEntity partner)) {
            return chest;
        }
        return type == ChestType.RIGHT ? new CompoundContainer(chest, partner) : new CompoundContainer(partner, chest);
    }
}
