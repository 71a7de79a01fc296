// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity with item slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items;

    protected BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    /**
     * Stores the stack as given, without capping its count or calling setChanged as Minecraft
     * does.
     */
    @Override
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    @Override
    public String toString() { return getBlockState().getBlock() + " " + items; }
}
