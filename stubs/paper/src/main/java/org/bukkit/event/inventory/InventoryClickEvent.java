// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryClickEvent: a click on a raw
// slot of an open view; getCurrentItem is the slot's live stack, or null.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) { this.view = view; this.rawSlot = rawSlot; this.click = click; }

    public Player getWhoClicked() { return view.getPlayer(); }

    public ClickType getClick() { return click; }

    public ItemStack getCurrentItem() { return view.getItem(rawSlot); }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
