// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryView: raw slot ids as a menu numbers
// them: the top inventory's slots, then the player's main slots 9-35, then the hotbar 0-8.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) { this.top = top; this.player = player; }

    public Player getPlayer() { return player; }

    public int countSlots() { return top.getSize() + 36; }

    public ItemStack getItem(int rawSlot) {
        if (rawSlot < top.getSize()) return top.getItem(rawSlot);
        int slot = rawSlot - top.getSize();
        return player.getInventory().getItem(slot < 27 ? slot + 9 : slot - 27);
    }
}
