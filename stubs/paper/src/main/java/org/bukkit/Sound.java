// Stand-in for the Bukkit API's org.bukkit.Sound: the one sound the plugin plays.
package org.bukkit;

public enum Sound { ITEM_ARMOR_EQUIP_LEATHER }
