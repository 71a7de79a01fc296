// Stand-in for Minecraft's MinecartChest: a minecart with 27 slots.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MinecartChest extends Entity implements Container {
    private final SimpleContainer items = new SimpleContainer(27);

    public MinecartChest(Level level) { super(level, 0.98f, 0.7f); }

    @Override
    public int getContainerSize() { return items.getContainerSize(); }

    /**
     * Reads the slot directly, while Minecraft's chest minecart first fills its slots from any
     * pending loot table.
     */
    @Override
    public ItemStack getItem(int slot) { return items.getItem(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { items.setItem(slot, stack); }

    @Override
    public void setChanged() {}

    @Override
    public String toString() { return "chest_minecart " + items; }
}
