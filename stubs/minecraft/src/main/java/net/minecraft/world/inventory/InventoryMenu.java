// Stand-in for Minecraft's InventoryMenu: the player's own menu; here menu slot i is inventory slot i.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            int x = i < 36 ? 8 + i % 9 * 18 : 8;
            int y = i < 9 ? 142 : i < 36 ? 84 + (i / 9 - 1) * 18 : 8 + (i - 36) * 18;
            addSlot(new Slot(inventory, i, x, y));
        }
    }
}
