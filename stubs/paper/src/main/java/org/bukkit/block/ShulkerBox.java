// Stand-in for the Bukkit API's org.bukkit.block.ShulkerBox: a shulker box state with 27 slots, as a
// BlockStateMeta holds it.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class ShulkerBox extends Container {
    public ShulkerBox(Inventory inventory) { super(inventory); }

    /** A copy with copied stacks: what BlockStateMeta hands out and stores. */
    public ShulkerBox copy() { return new ShulkerBox(getInventory().copy()); }
}
