// Stand-in for the Bukkit API's org.bukkit.inventory.PlayerInventory: storage slots 0-35 (hotbar
// 0-8) and the held hotbar slot; armour and off hand are left out, as nothing here reaches them.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private final int heldSlot = 0; // no caller changes the held slot

    public PlayerInventory() { super(36); }

    /** The live stack in the held slot, or an AIR stack when it is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack stack = getItem(heldSlot);
        return stack != null ? stack : new ItemStack(Material.AIR);
    }

    public int getHeldItemSlot() { return heldSlot; }

    public ItemStack[] getStorageContents() { return getContents(); }
}
