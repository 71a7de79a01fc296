// Stand-in for Minecraft's CompoundContainer: two containers seen as one, the first's slots first.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * canPlaceItem is not forwarded, so it is always true here, whereas Minecraft's asks the container
 * owning the slot.
 */
public class CompoundContainer implements Container {
    private final Container first, second;

    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int getContainerSize() { return first.getContainerSize() + second.getContainerSize(); }

    @Override
    public ItemStack getItem(int slot) {
        int split = first.getContainerSize();
        return slot < split ? first.getItem(slot) : second.getItem(slot - split);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int split = first.getContainerSize();
        if (slot < split) first.setItem(slot, stack);
        else second.setItem(slot - split, stack);
    }

    @Override
    public void setChanged() {
        first.setChanged();
        second.setChanged();
    }
}
