// Stand-in for the Bukkit API's org.bukkit.block.Container: the state of a block with an inventory;
// a placed block's state hands out the block's live inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Container extends BlockState {
    private final Inventory inventory;

    public Container(Inventory inventory) { this.inventory = inventory; }

    public Inventory getInventory() { return inventory; }
}
