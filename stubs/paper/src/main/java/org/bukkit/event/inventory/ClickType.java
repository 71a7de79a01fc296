// Stand-in for the Bukkit API's org.bukkit.event.inventory.ClickType: the clicks an inventory slot
// takes here.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, MIDDLE }
