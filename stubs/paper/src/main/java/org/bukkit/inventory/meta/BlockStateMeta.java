// Stand-in for the Bukkit API's org.bukkit.inventory.meta.BlockStateMeta, as a shulker box item has
// it: getBlockState hands out a copy of the box, setBlockState stores a copy.
package org.bukkit.inventory.meta;

import java.util.Arrays;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;

public class BlockStateMeta extends ItemMeta {
    private ShulkerBox box = new ShulkerBox(new Inventory(27));

    public BlockState getBlockState() { return box.copy(); }

    public void setBlockState(BlockState state) { box = ((ShulkerBox) state).copy(); }

    @Override
    public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.box = box.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Arrays.equals(box.getInventory().getContents(), ((BlockStateMeta) o).box.getInventory().getContents());
    }

    @Override
    public String toString() { return super.toString() + " holding " + box.getInventory(); }
}
